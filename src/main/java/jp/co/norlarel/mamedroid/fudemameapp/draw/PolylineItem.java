/*
 * Stores a freehand stroke and draws it in one of five line styles. configure copies the points
 * and style and takes the given box as both the current bounds and the source size. drawPolyline
 * scales the points about that anchor by the width ratio and splits the line at offscreen markers.
 * It then mirrors and moves the path into the box and strokes it according to kind.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;

public class PolylineItem extends Element {

    public boolean configure(Context context, Offset designSize, ArrayList<Point2> pts, int color, float width, Bounds r, int kind ) {
        super.applyDesignSize(context, designSize);

        // A null list fails after the design size has already been applied, leaving the other
        // fields unchanged.
        if (pts == null) {
            return false;
        }

        // Shallow copy: the list is separate, but its Point2 objects are shared with the caller.
        this.points = (ArrayList<Point2>)pts.clone();

        this.color = color;
        this.strokeWidth = width;
        this.kind = kind;

        this.left = r.left;
        this.top = r.top;
        this.width = r.width;
        this.height = r.height;

        // The anchor is the box origin and the source size is its size, so scale starts at 1.
        this.anchorX = left;
        this.anchorY =top;
        this.sourceWidth = this.width;
        this.sourceHeight = this.height;

        return true;
    }

    public static void drawPolyline(Canvas canvas, Element item) {
        int i;
        if (item.points == null) {
            return;
        }
        if (item.points.size() < 2) {
            return;
        }

        // One factor from the width ratio scales both axes and the stroke, e.g. width 100 over
        // source 200 turns stroke 3 into 1.5, which is then clamped to 2.
        float scale = (float)item.width/item.sourceWidth;

        float wid = item.strokeWidth * scale;
        if(wid < 2f) {
            wid = 2f;
        }

        Paint mLinePaint = new Paint();
        mLinePaint.setColor(item.color);
        mLinePaint.setStrokeWidth(wid);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        // White inner stroke at 70% width, used by the hollow and shadow styles.
        Paint wLinePaint = new Paint();
        wLinePaint.setColor(Color.WHITE);
        wLinePaint.setStrokeWidth(mLinePaint.getStrokeWidth()*0.7f);
        wLinePaint.setAntiAlias(true);
        wLinePaint.setStyle(Paint.Style.STROKE);
        wLinePaint.setStrokeCap(Paint.Cap.ROUND);
        wLinePaint.setStrokeJoin(Paint.Join.ROUND);


        RecordingPath dots = new RecordingPath();
        int k = 0;
        Point2 first = item.points.get(k);
        dots.moveTo((first.x - item.anchorX) * scale, (first.y - item.anchorY) * scale);

        boolean moved = false;
        // An offscreen marker lifts the pen, and the next real point starts a new subpath, so A,
        // B, marker, C, D draws A–B and C–D.
        for (i=k+1; i < item.points.size(); i++) {
            Point2 p = item.points.get(i);
            if(RecordingPath.isOffscreen(p)) {
                moved = true;
                continue;
            }
            if(moved) {
                dots.moveTo((p.x - item.anchorX) * scale, (p.y - item.anchorY) * scale);
                moved = false;
            }else {
                dots.lineTo((p.x - item.anchorX) * scale, (p.y - item.anchorY) * scale);
            }
        }
        Matrix org = new Matrix();
        if(item.flip) {
            // Mirrors around the box's centre in local coordinates before the path is moved to
            // left, top.
            org.preScale(-1f, 1f, (float)item.width/2f, (float)item.height/2f);
        }
        org.postTranslate((float)item.left, (float)item.top);

        dots.transform(org, dots);


        switch (item.getKind()) {
            case 7: // solid
                canvas.drawPath(dots, mLinePaint);
                break;
            case 8: // translucent
                int lColor = mLinePaint.getColor();
                // Alpha 100 of 255; the opaque colour is restored afterwards.
                mLinePaint.setColor(Color.argb(100, Color.red(lColor),Color.green(lColor),Color.blue(lColor)));
                canvas.drawPath(dots, mLinePaint);
                mLinePaint.setColor(lColor);
                break;
            case 9: // hollow
                canvas.drawPath(dots, mLinePaint);
                canvas.drawPath(dots, wLinePaint);
                break;
            case 10: // shadow
                MaskFilter filter = mLinePaint.getMaskFilter();
                // The blur radius is half the stroke width, and the previous mask filter is put
                // back afterwards.
                mLinePaint.setMaskFilter(new BlurMaskFilter(wid /2f, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(dots, mLinePaint);
                canvas.drawPath(dots, wLinePaint);
                mLinePaint.setMaskFilter(filter);
                break;
            case 11: // edged
                // Draws stacked strokes at 100%, 85%, 70% and 55% of the width. It then shifts the
                // path by 4.5% of the width (0.9 for width 20) for a final coloured line.
                mLinePaint.setColor(Color.BLACK);
                mLinePaint.setStrokeWidth(wid);
                canvas.drawPath(dots, mLinePaint);
                mLinePaint.setColor(Color.WHITE);
                mLinePaint.setStrokeWidth(wid*0.85f);
                canvas.drawPath(dots, mLinePaint);
                mLinePaint.setColor(item.color);
                mLinePaint.setStrokeWidth(wid * 0.7f);
                canvas.drawPath(dots, mLinePaint);
                mLinePaint.setColor(Color.WHITE);
                mLinePaint.setStrokeWidth(wid * 0.55f);
                canvas.drawPath(dots, mLinePaint);
                dots.offset((wid - mLinePaint.getStrokeWidth()) / 10f, (wid - mLinePaint.getStrokeWidth()) / 10f);
                mLinePaint.setColor(item.color);
                canvas.drawPath(dots, mLinePaint);
                break;
            default:
                break;
        }
    }

}
