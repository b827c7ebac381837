/*
 * Draws a movable, resizable square crop frame over its parent area and reports it as a Rect. A
 * touch-down picks a target with hitHandle: one of the four corner handles, the interior, or
 * nothing. Each move event and the final up event then go through dragHandle and applyDrag. These
 * either shift the frame by the finger's travel since the previous event, or resize it from the
 * grabbed corner while the opposite corner stays fixed. The edges left, top, right and bottom are
 * clamped to cropBounds, which is set to the view's own size at layout unless it was set
 * beforehand with some area.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

// Square crop frame with draggable corner handles
class CropOverlayView extends View {
    /**
     * Targets returned by hitHandle and held in activeHandle: a corner value selects a resize,
     * HANDLE_INSIDE a move, and HANDLE_NONE makes the rest of the gesture do nothing.
     */
    private static final int HANDLE_NONE = -1;
    private static final int HANDLE_INSIDE = 0;
    private static final int HANDLE_TOPLEFT = 1;
    private static final int HANDLE_TOPRIGHT = 2;
    private static final int HANDLE_BOTTOMLEFT = 3;
    private static final int HANDLE_BOTTOMRIGHT = 4;

    /**
     * Area that moves and resizes are clamped to; while it has no area, onLayout replaces it with
     * the view's full size.
     */
    public Rect cropBounds;
    /**
     * Current frame edges in view coordinates, drawn by onDraw and returned by getCropRect.
     */
    int left = 0, top = 0, right = 0, bottom = 0;
    Paint paint;
    /**
     * Side length in pixels of each square corner handle; it also sets the touch area around each
     * corner and the side a too-small resize is reset to.
     */
    int handleSize = 40;
    /**
     * Target chosen at touch-down and reused for every following move and up event of the same
     * gesture.
     */
    private int activeHandle = -1;
    /**
     * Position of the previous touch event, used to turn absolute positions into move deltas.
     */
    private final Point lastTouch;

    public CropOverlayView(Context context) {
        super(context);
        // A clickable view makes the base onTouchEvent return true for the down event, so the move
        // and up events of the gesture keep arriving here.
        setClickable(true);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        lastTouch = new Point(0, 0);
        cropBounds = new Rect(0, 0, 0, 0);
    }

    /**
     * Corners are tested before the interior, so a touch inside the frame that also falls in a
     * corner's handle square resizes rather than moves.
     */
    public int hitHandle(Point point) {
        if (hitTopLeft(point)) {
            return HANDLE_TOPLEFT;
        } else if (hitTopRight(point)) {
            return HANDLE_TOPRIGHT;
        } else if (hitBottomLeft(point)) {
            return HANDLE_BOTTOMLEFT;
        }else if (hitBottomRight(point)) {
            return HANDLE_BOTTOMRIGHT;
        }
        else if (hitInside(point)) {
            return HANDLE_INSIDE;
        }
        else {
            return HANDLE_NONE;
        }
    }

    public boolean hitBottomLeft(Point point) {
        // The touch area is an open box of side handleSize centred on the corner; with handleSize
        // 40 and left 100, x must lie strictly between 80 and 120.
        if (left - handleSize / 2 < point.x && point.x < left + handleSize / 2) {
            return bottom - handleSize / 2 < point.y && point.y < bottom + handleSize / 2;
        }
        return false;
    }

    public boolean hitBottomRight(Point point) {
        if (right - handleSize / 2 < point.x && point.x < right + handleSize / 2) {
            return bottom - handleSize / 2 < point.y && point.y < bottom + handleSize / 2;
        }
        return false;
    }

    public boolean hitInside(Point point) {
        // Points exactly on an edge do not count as inside.
        return (left < point.x && point.x < right) && (top < point.y && point.y < bottom);
    }

    public boolean hitTopLeft(Point point) {
        if (left - handleSize / 2 < point.x && point.x < left + handleSize / 2) {
            return top - handleSize / 2 < point.y && point.y < top + handleSize / 2;
        }
        return false;
    }

    public boolean hitTopRight(Point point) {
        if (right - handleSize / 2 < point.x && point.x < right + handleSize / 2) {
            return top - handleSize / 2 < point.y && point.y < top + handleSize / 2;
        }
        return false;
    }

    /**
     * Shifts all four edges by the same delta, first shrinking the delta so no edge crosses
     * cropBounds. For example, with left 10, cropBounds.left 0 and a delta x of -30, x becomes -10
     * and left ends at 0. The passed Point is changed in place.
     */
    public void moveBy(Point point) {
        if (left + point.x < cropBounds.left) {
            point.x = cropBounds.left - left;
        }
        if (top + point.y < cropBounds.top) {
            point.y = cropBounds.top - top;
        }
        if (right + point.x > cropBounds.right) {
            point.x = cropBounds.right - right;
        }
        if (bottom + point.y > cropBounds.bottom) {
            point.y = cropBounds.bottom - bottom;
        }
        left += point.x;
        top += point.y;
        right += point.x;
        bottom += point.y;
    }

    public void dragHandle(Point point) {
        if (activeHandle == HANDLE_NONE) {
            // no handle was hit when the touch started
            return;
        }

        // For a move, the absolute finger position becomes the travel since the previous event;
        // corner resizes use the absolute position as it is.
        if (activeHandle == HANDLE_INSIDE) {
            point.x = point.x - lastTouch.x;
            point.y = point.y - lastTouch.y;
        }

        applyDrag(point, activeHandle);
    }

    public void resizeBottomLeft(Point point) {
        // The larger of the horizontal and vertical finger distances from the fixed top-right
        // corner becomes the side, which keeps the frame square.
        int newSize = Math.max(right - point.x, point.y - top);

        if (right - newSize < cropBounds.left) {
            newSize = right - cropBounds.left;
        }

        if (top + newSize > cropBounds.bottom) {
            newSize = cropBounds.bottom - top;
        }

        left = right - newSize;
        bottom = top + newSize;

        int sizeX = right - left;
        int sizeY = bottom - top;

        // If a side is below handleSize after clamping, it is reset to exactly handleSize,
        // measured from the fixed corner.
        if (sizeX < handleSize || sizeY < handleSize) {
            // keep at least the handle size
            left = right - handleSize;
            bottom = top + handleSize;
        }
    }

    public void resizeBottomRight(Point point) {
        // The side is the larger finger distance from the fixed top-left corner, clamped so right
        // and bottom stay within cropBounds. With left and top 100, a finger at (300, 250) and
        // cropBounds.right 280, the side drops from 200 to 180.
        int newSize = Math.max(point.x - left, point.y - top);

        if (left + newSize > cropBounds.right) {
            newSize = cropBounds.right - left;
        }

        if (top + newSize > cropBounds.bottom) {
            newSize = cropBounds.bottom - top;
        }

        right = left + newSize;
        bottom = top + newSize;

        int sizeX = right - left;
        int sizeY = bottom - top;

        if (sizeX < handleSize || sizeY < handleSize) {
            // keep at least the handle size
            right = left + handleSize;
            bottom = top + handleSize;
        }
    }

    public void resizeTopLeft(Point point) {
        // A top-left drag keeps the bottom-right corner fixed; the clamps stop left and top at the
        // cropBounds edges.
        int newSize = Math.max(right - point.x, bottom - point.y);

        if (right - newSize < cropBounds.left) {
            newSize = right - cropBounds.left;
        }

        if (bottom - newSize < cropBounds.top) {
            newSize = bottom - cropBounds.top;
        }

        left = right - newSize;
        top = bottom - newSize;

        int sizeX = right - left;
        int sizeY = bottom - top;

        if (sizeX < handleSize || sizeY < handleSize) {
            // keep at least the handle size
            left = right - handleSize;
            top = bottom - handleSize;
        }
    }

    public void resizeTopRight(Point point) {
        // A top-right drag keeps the bottom-left corner fixed; the clamps stop right and top at
        // the cropBounds edges.
        int newSize = Math.max(point.x - left, bottom - point.y);

        if (left + newSize > cropBounds.right) {
            newSize = cropBounds.right - left;
        }

        if (bottom - newSize < cropBounds.top) {
            newSize = bottom - cropBounds.top;
        }

        right = left + newSize;
        top = bottom - newSize;

        int sizeX = right - left;
        int sizeY = bottom - top;

        if (sizeX < handleSize || sizeY < handleSize) {
            // keep at least the handle size
            right = left + handleSize;
            top = bottom - handleSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw rectangle
        int l = left;
        int t = top;
        int r = right;
        int b = bottom;
        // Colour and style are reset on each draw because the handle pass below leaves the paint
        // white and filled.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(l, t, r, b, paint);

        // Draw resize handles
        float rz = (float) handleSize / 2;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(l - rz, t - rz, l + rz, t + rz, paint);
        canvas.drawRect(r - rz, t - rz, r + rz, t + rz, paint);
        canvas.drawRect(l - rz, b - rz, l + rz, b + rz, paint);
        canvas.drawRect(r - rz, b - rz, r + rz, b + rz, paint);
        rz = (float) handleSize / 3;
        paint.setColor(Color.WHITE);
        canvas.drawRect(l - rz, t - rz, l + rz, t + rz, paint);
        canvas.drawRect(r - rz, t - rz, r + rz, t + rz, paint);
        canvas.drawRect(l - rz, b - rz, l + rz, b + rz, paint);
        canvas.drawRect(r - rz, b - rz, r + rz, b + rz, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Fills in cropBounds only when it has no area, so bounds set earlier through
        // setCropBounds survive relayout; the size is taken in the view's own coordinates.
        if (cropBounds.width() == 0 || cropBounds.height() == 0) {
            cropBounds.left = 0;
            cropBounds.top = 0;
            cropBounds.right = r - l;
            cropBounds.bottom = b - t;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());

        // getAction is read without masking, so second-finger pointer events carry other values
        // and fall through untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeHandle = hitHandle(point);
                break;
            case MotionEvent.ACTION_MOVE:
                dragHandle(point);
                break;
            case MotionEvent.ACTION_UP:
                // The up event also applies its final position before the gesture ends.
                dragHandle(point);
                break;
        }

        // This is recorded after handling, so during dragHandle lastTouch still holds the previous
        // event.
        lastTouch.x = (int) event.getX();
        lastTouch.y = (int) event.getY();

        return super.onTouchEvent(event);
    }

    /**
     * Sets the frame directly, without clamping to cropBounds or forcing a square, and redraws.
     */
    public void setRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        invalidate();
    }

    /**
     * Handle values outside the five targets return early without a redraw; onHandleChanged runs
     * after corner resizes only, not after moves.
     */
    public void applyDrag(Point point, int handle) {
        if (handle == HANDLE_INSIDE) {
            moveBy(point);
        }
        else {
            if (handle == HANDLE_TOPLEFT) {
                resizeTopLeft(point);
            }
            else if (handle == HANDLE_TOPRIGHT) {
                resizeTopRight(point);
            }
            else if (handle == HANDLE_BOTTOMLEFT) {
                resizeBottomLeft(point);
            }
            else if (handle == HANDLE_BOTTOMRIGHT) {
                resizeBottomRight(point);
            }
            else {
                return;
            }

            onHandleChanged(handle);
        }
        this.invalidate();

    }

    /**
     * Called after each corner resize with the handle value; moves do not call it.
     */
    public void onHandleChanged(int handle) {

    }

    /**
     * Nothing is redrawn here; the new size shows at the next draw and applies from the next hit
     * test.
     */
    public void setHandleSize(int h) {
        handleSize = h;
    }

    /**
     * Replaces the clamp area. If the current frame is wider or taller than the new area, it is
     * recentred as a square whose side is the shorter bound; with bounds 0,0,600,400 and a
     * 500-wide frame the result is 100,0,500,400. An odd side loses a pixel to integer halving,
     * and no redraw is requested.
     */
    public void setCropBounds(int l, int t, int r, int b) {
        cropBounds.left = l;
        cropBounds.top = t;
        cropBounds.right = r;
        cropBounds.bottom = b;

        int rectSizeX = right - left;
        int rectSizeY = bottom - top;
        int boundSizeX = r - l;
        int boundSizeY = b - t;

        if (rectSizeX > boundSizeX || rectSizeY > boundSizeY) {
            int newSize = Math.min(boundSizeX, boundSizeY);
            left = cropBounds.left + cropBounds.width() / 2 - newSize / 2;
            right = (cropBounds.left + cropBounds.width() / 2) + newSize / 2;
            top = cropBounds.top + cropBounds.height() / 2 - newSize / 2;
            bottom = (cropBounds.top + cropBounds.height() / 2) + newSize / 2;
        }
    }

    /**
     * Returns a new Rect, so changing it does not move the frame.
     */
    public Rect getCropRect() {
        return new Rect(left, top, right, bottom);
    }
}
