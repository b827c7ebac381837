/*
 * Draws a crop rectangle that is scaled about its own center and rotated by an angle in degrees,
 * with a resize icon and a flip icon drawn at its rotated corners, and answers hit tests on those
 * icons and on the rotated area. cropRect holds the unscaled, unrotated position. getDrawRect
 * applies scale and onDraw applies the rotation on the canvas. updateRotatedBounds turns the same
 * three values into the axis-aligned box around the rotated corners and moves both handles, so it
 * must be called, directly or through moveCropRect, after rotation or scale change. Drawing
 * happens only while setCropVisible(true) is in effect.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import jp.co.norlarel.mamedroid.fudemameapp.util.StorageUtils;

/**
 * 文面でモーション変形するためのクリッピング矩形を描画する。
 *
 */
public class RotatableCropView extends View {

    /**
     * Either icon may be null after loading; it is then never drawn and its source rect stays
     * empty.
     */
    Bitmap resizeIcon, flipIcon;

    /**
     * setCropRect stores the caller's Rect itself, so moveCropRect changes that caller's object.
     */
    Rect cropRect;

    /** クリッピング矩形の角度。 */
    float cropRotation;
    /** クリッピング矩形のクリッピング時点の拡縮率。 */
    float scale;


    /**
     * Filled by updateRotatedBounds and read by isInsideRotatedBounds.
     */
    Rect rotatedBounds;//回転後の領域

    /**
     * clipBounds is set on the first layout only and kept through later layouts. clipRectA is only
     * ever cleared.
     */
    Rect clipRectA,clipBounds;

    Point center;
    Paint borderPaint;

    /**
     * Centers of the icons. Each Dst rect is a handleSize square centered on its handle.
     */
    Point flipHandle,resizeHandle;

    Rect resizeSrcRect,resizeDstRect;
    Rect flipSrcRect,flipDstRect;

    /**
     * getDrawRect returns this same Rect on every call, so callers holding it see it change.
     */
    Rect displayRect;

    /**
     * Changing it does not move the Dst rects until the handles are set again.
     */
    int handleSize;//ハンドルの大きさ

    public RotatableCropView(Context context) {
        super(context);

        borderPaint = new Paint();
        displayRect = new Rect(0,0,0,0);
        clipRectA = null;
        clipBounds = null;

        visible = false;
        showFlipButton = true;
        showResizeButton = true;

        cropRect = new Rect();

        cropRotation = 0.0f;

        scale = 1.0f;

        resizeIcon = StorageUtils.loadBitmap(context,"btn_resize");
        flipIcon = StorageUtils.loadBitmap(context,"draw_btn_flip.png");

        resizeHandle = new Point(0,0);
        flipHandle = new Point(0,0);

        handleSize = 40;

        rotatedBounds = new Rect();
        // cropRect is empty here, so this is (0,0). getDrawRect recomputes center before it is
        // used.
        center = new Point(cropRect.left + cropRect.width()/2 , cropRect.top + cropRect.height()/2);

        flipSrcRect = new Rect(0, 0, 0, 0);
        if(flipIcon != null) {
            flipSrcRect.right = flipIcon.getWidth();
            flipSrcRect.bottom = flipIcon.getHeight();
        }
        // Both handles start at the origin, so with size 40 each Dst rect is (-20,-20,20,20).
        flipDstRect = new Rect(flipHandle.x - handleSize/2,flipHandle.y-handleSize/2,flipHandle.x+handleSize/2,flipHandle.y+handleSize/2);

        resizeSrcRect = new Rect(0, 0, 0, 0);
        if(resizeIcon != null) {
            resizeSrcRect.right = resizeIcon.getWidth();
            resizeSrcRect.bottom = resizeIcon.getHeight();
        }
        resizeDstRect = new Rect(resizeHandle.x - handleSize/2,resizeHandle.y-handleSize/2,resizeHandle.x+handleSize/2,resizeHandle.y+handleSize/2);
    }

    public void setCropRect(Rect rect){
        this.cropRect = rect;
    }
    /**
     * Only stores the value. Handles move on the next updateRotatedBounds, and the view redraws on
     * the next invalidate.
     */
    public void setScale(float value){
        scale = value;
    }

    public void recycleBitmaps(){

        if(resizeIcon != null) {
            resizeIcon.recycle();
            resizeIcon = null;
        }
        if(flipIcon != null) {
            flipIcon.recycle();
            flipIcon = null;
        }

        if(clipRectA != null){
            clipRectA = null;
        }

        if(clipBounds != null){
            clipBounds = null;
        }

    }

    public void setResizeHandle(int x,int y){
        resizeHandle.x = x;
        resizeHandle.y = y;
        resizeDstRect.left = resizeHandle.x-handleSize/2;
        resizeDstRect.top = resizeHandle.y-handleSize/2;
        resizeDstRect.right = resizeHandle.x+handleSize/2;
        resizeDstRect.bottom = resizeHandle.y+handleSize/2;

        // updateRotatedBounds calls this after setFlipHandle, which does not invalidate, so one
        // redraw covers both icons.
        invalidate();
    }


    public void moveCropTo(Point pt){
        moveCropRect(pt.x, pt.y);
    }

    public float getCropRotation(){
        return cropRotation;
    }

    public float getScale() {
        return scale;
    }

    public Rect getDrawRect(){
        // Example: cropRect (100,100,300,200) at scale 1.5 gives center (200,150) and half sizes
        // 150 and 75, so the result is (50,75,350,225).
        center.x = cropRect.left + cropRect.width()/2;
        center.y = cropRect.top + cropRect.height()/2;

        displayRect.left = center.x - (int)(cropRect.width()*scale/2);
        displayRect.top = center.y - (int)(cropRect.height()*scale/2);
        displayRect.right = center.x + (int)(cropRect.width()*scale/2);
        displayRect.bottom = center.y + (int)(cropRect.height()*scale/2);
        return displayRect;
    }

    boolean showFlipButton,showResizeButton;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            // Applied before save, so it also limits the icons drawn after restore.
            canvas.clipRect(clipBounds);

            // save/restore keeps the rotation to the border. Icons are drawn unrotated at corner
            // positions already rotated by updateRotatedBounds.
            canvas.save();
            Rect drawRect = getDrawRect();
            if(cropRotation != 0.0f){
                // Rotates about the center that getDrawRect just refreshed, matching the pivot
                // used by updateRotatedBounds.
                canvas.rotate(cropRotation, center.x, center.y);
            }
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(drawRect, borderPaint);
            canvas.restore();

            if(showFlipButton && flipIcon != null) {
                canvas.drawBitmap(flipIcon, flipSrcRect, flipDstRect, borderPaint);
            }
            if(showResizeButton && resizeIcon != null) {
                canvas.drawBitmap(resizeIcon, resizeSrcRect, resizeDstRect, borderPaint);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (clipBounds == null) {
            // Uses right and bottom as the size, which is correct while the view sits at parent
            // origin (0,0).
            clipBounds = new Rect(0, 0, right, bottom);
        }
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * クリッピング矩形の角度を設定する。
     *
     */
    public void setCropRotation(float value){
        cropRotation = value;
    }

    boolean visible;

    public void scaleToHandle(){

// scale = distance from the center to the resize handle
//         / distance from the center to the bottom-right corner
        double cx = (double) (cropRect.left + cropRect.width()/2.0f);
        double cy = (double) (cropRect.top + cropRect.height()/2.0f);
        double x0 = cropRect.right;
        double y0 = cropRect.bottom;
        double x1 = resizeHandle.x;
        double y1 = resizeHandle.y;
        double vx0 = x0 - cx;
        double vy0 = y0 - cy;
        double vx1 = x1 - cx;
        double vy1 = y1 - cy;
        double l0 = Math.sqrt(vx0*vx0+vy0*vy0);
        double l1 = Math.sqrt(vx1*vx1+vy1*vy1);
        // Only distance counts, not direction. Example: cropRect (0,0,200,100) has center (100,50)
        // and corner distance ≈111.8. A handle at (300,150) is ≈223.6 away, giving scale 2.0.
        setScale( (float)(l1/l0));

    }

    public int getCropTop() {
        return cropRect.top;
    }

    public void moveResizeHandle(Point pt) {
        setResizeHandle(pt.x,pt.y);
    }


    /**
     * クリッピング矩形の四隅を設定する。
     *
     */
    public void updateRotatedBounds(){
// set the center of the clipping rectangle
        double cx = (double) (cropRect.left + cropRect.width()/2.0f);
        double cy = (double) (cropRect.top + cropRect.height()/2.0f);

// determine coordinates of the NW, NE, SW and SE corners of the clipping
// rectangle
        double x0 = cx - cropRect.width()*scale/2;
        double y0 = cy - cropRect.height()*scale/2;
        double x1 = cx + cropRect.width()*scale/2;
        double y1 = cy + cropRect.height()*scale/2;

// calculate the radius of the clipping circle
        double dx = (x1-x0)/2;
        double dy = (y1-y0)/2;
        // All four scaled corners lie on this circle around the center. A 200x100 rect at scale 1
        // gives sqrt(100²+50²) ≈ 111.8.
        double radius = Math.sqrt(dx*dx+dy*dy);

// calculate the angular offset of the different corners
        double radFactor = cropRotation * Math.PI / 180.0;
        // Each corner keeps its own angle from the center plus the rotation in radians. With y
        // pointing down, positive degrees turn clockwise, as canvas.rotate does in onDraw.
        double alphaNW = Math.atan2(y0-cy,x0-cx) + radFactor;
        double alphaNE = Math.atan2(y0-cy,x1-cx) + radFactor;
        double alphaSW = Math.atan2(y1-cy,x0-cx) + radFactor;
        double alphaSE = Math.atan2(y1-cy,x1-cx) + radFactor;

        // A, B, C and D are the rotated NW, NE, SW and SE corners, truncated to int.
        Point A = new Point((int)(cx + radius*Math.cos(alphaNW)),(int)(cy + radius*Math.sin(alphaNW)));
        Point B = new Point((int)(cx + radius*Math.cos(alphaNE)),(int)(cy + radius * Math.sin(alphaNE)));
        Point C = new Point((int)(cx + radius*Math.cos(alphaSW)),(int)(cy + radius*Math.sin(alphaSW)));
        Point D = new Point((int)(cx + radius*Math.cos(alphaSE)),(int)(cy + radius*Math.sin(alphaSE)));

        // Seeds the box with A, then widens it to take in B, C and D.
        rotatedBounds.right = rotatedBounds.left = A.x;
        rotatedBounds.bottom = rotatedBounds.top = A.y;

        if(rotatedBounds.left > B.x) rotatedBounds.left = B.x;
        if(rotatedBounds.right < B.x) rotatedBounds.right = B.x;
        if(rotatedBounds.top > B.y)  rotatedBounds.top = B.y;
        if(rotatedBounds.bottom < B.y) rotatedBounds.bottom = B.y;

        if(rotatedBounds.left > C.x) rotatedBounds.left = C.x;
        if(rotatedBounds.right < C.x) rotatedBounds.right = C.x;
        if(rotatedBounds.top > C.y)  rotatedBounds.top = C.y;
        if(rotatedBounds.bottom < C.y) rotatedBounds.bottom = C.y;

        if(rotatedBounds.left > D.x) rotatedBounds.left = D.x;
        if(rotatedBounds.right < D.x) rotatedBounds.right = D.x;
        if(rotatedBounds.top > D.y)  rotatedBounds.top = D.y;
        if(rotatedBounds.bottom < D.y) rotatedBounds.bottom = D.y;

        // The resize icon follows the rotated SE corner and the flip icon the rotated NE corner.
        setResizeHandle (D.x,D.y);
        setFlipHandle (B.x,B.y);
    }


    public int getCropLeft() {
        return cropRect.left;
    }

    public boolean isOnResizeHandle(Point pt){
        // Strict bounds: with a handle at (100,100) and size 40, x from 81 to 119 hits, while 80
        // and 120 miss.
        if(resizeHandle.x-handleSize/2 < pt.x
                && pt.x < resizeHandle.x+handleSize/2
                && resizeHandle.y-handleSize/2 < pt.y
                && pt.y < resizeHandle.y+handleSize/2){
            return true;
        }

        return false;
    }

    public void setShowFlipButton(boolean t){
        showFlipButton = t;
    }
    public void setShowResizeButton(boolean t){
        showResizeButton = t;
    }
    public void setCropVisible(boolean flag){
        visible = flag;
        invalidate();
    }

    /**
     * 指定座標にクリップ矩形を移動する。
     *
     */
    public void moveCropRect(int px,int py){
        // right and bottom are set from width() and height() before left and top change, which
        // keeps the size. Reversing the order would collapse it.
        cropRect.right = px + cropRect.width();
        cropRect.left = px;
        cropRect.bottom = py + cropRect.height();
        cropRect.top = py;
        // Moves the rotated box and both handles to match the new position.
        updateRotatedBounds();
    }

    public void setFlipHandle(int x,int y){
        flipHandle.x = x;
        flipHandle.y = y;
        flipDstRect.left = flipHandle.x-handleSize/2;
        flipDstRect.top = flipHandle.y-handleSize/2;
        flipDstRect.right = flipHandle.x+handleSize/2;
        flipDstRect.bottom = flipHandle.y+handleSize/2;
    }

    public int hitTestHandle(Point pt){
        // Returns 1 for resize, -1 for flip and 0 for neither. Resize is tested first, so it wins
        // where the icons overlap.
        if(isOnResizeHandle(pt)){
            return 1;
        } else if(isOnFlipHandle(pt)){
            return -1;
        }
        return 0;
    }
    public boolean isOnFlipHandle(Point pt){
        if(flipHandle.x-handleSize/2 < pt.x
                && pt.x < flipHandle.x+handleSize/2
                && flipHandle.y-handleSize/2 < pt.y
                && pt.y < flipHandle.y+handleSize/2){
            return true;
        }

        return false;
    }


    /**
     * Same ratio as scaleToHandle but for any point, in float, and without changing any state.
     */
    public float scaleForPoint(int x,int y){

        // scale = distance from the center to (x, y)
        //         / distance from the center to the bottom-right corner
        float cx = (float) (cropRect.left + cropRect.width()/2.0f);
        float cy = (float) (cropRect.top + cropRect.height()/2.0f);
        float x0 = cropRect.right;
        float y0 = cropRect.bottom;
        float x1 = x;
        float y1 = y;
        float vx0 = x0 - cx;
        float vy0 = y0 - cy;
        float vx1 = x1 - cx;
        float vy1 = y1 - cy;
        float l0 = (float) Math.sqrt(vx0*vx0+vy0*vy0);
        float l1 = (float) Math.sqrt(vx1*vx1+vy1*vy1);
        return l1/l0;
    }

    public void setHandleSize(int value){
        handleSize = value;
    }

    public boolean isInsideRotatedBounds(Point pt) {
        // Inclusive test against the axis-aligned box, so points in its corners outside the
        // rotated rectangle still count as inside.
        if(rotatedBounds.left <= pt.x && pt.x <= rotatedBounds.right
                && rotatedBounds.top <= pt.y && pt.y <= rotatedBounds.bottom){
            return true;
        }
        return false;

    }
}
