/*
 * Records a finger-drawn stroke, which may span several touch-down/up segments, on a transparent
 * surface placed on top. It reports the points to a DrawListener once the finger has been up for
 * one second. ACTION_DOWN creates a fresh point list, bounds and path only when no finish is
 * pending, so a new touch within the pause extends the same stroke. ACTION_MOVE adds samples and
 * redraws, and ACTION_UP adds a marker point and schedules the finish. The Timer fires off the UI
 * thread, so its task posts finishStroke and clearSurface back to the view. Touches are ignored
 * until setReceiveTouchEvent(true).
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.mamedroid.fudemameapp.draw.RecordingPath;

/**
 * A view that records a finger-drawn stroke and reports it to a listener
 * after a short pause.
 */
public class SignatureView extends SurfaceView implements SurfaceHolder.Callback {

    public interface DrawListener {
        /**
         * points holds every sample plus one RecordingPath.offscreenPoint per finger lift. bounds
         * is widened by the stroke width. mode is whatever setMode stored.
         */
        public void onDrawn(ArrayList<Point2> points, int color, float strokesWidth,
                            jp.co.norlarel.collection.Bounds bounds, int mode);
    }

    /**
     * When null, finishStroke skips the report but still clears bounds.
     */
    DrawListener listener = null;

    /**
     * Min/max of every recorded point in view pixels. Created on ACTION_DOWN and cleared by
     * finishStroke.
     */
    private Rect bounds;
    private boolean receiveTouch = false;

    /**
     * Finishes the current stroke after the pause has elapsed.
     */
    private Timer timer = null;

    // Points of the current stroke.
    private ArrayList<Point2> points = null;
    // Path rendered while the user is drawing.
    private RecordingPath path = null;
    /**
     * Set up by initPaints as red, 18 px wide, anti-aliased, with round caps and joins.
     */
    private Paint paint = null;
    // White paint at 70% of the stroke width.
    private Paint outlinePaint = null;
    private int mode;//ブレンドモード

    // A color value for the signature.
    private int color;
    // Stroke width of the signature to be drawn.
    private float strokeWidth;

    public SignatureView(Context context) {
        super(context);
        initPaints();
        setClickable(true);
    }

    private void clearPoints() {
        if (points != null) {
            if (points.size() > 0) {
                // Empties the list in place before dropping it, so any other holder of the same
                // list sees it empty.
                points.subList(0, points.size()).clear();
            }
            points = null;
        }
    }

    /**
     * This method is called when the instance has been finalized. It forwards
     * the call to release() and relies on it for the actual cleanup.
     */
    protected void cleanup() {
        release();
    }

    public void setStrokeWidth(int t) {
        strokeWidth = t;
        paint.setStrokeWidth(strokeWidth * 1.0f);

        // The outline is 70% of the stroke: width 20 gives 14.
        outlinePaint.setStrokeWidth((float) (strokeWidth * 1.0 * 0.7));
    }

    public void setMode(int t) {
        // The blend is always SRC_OVER whatever t is. t is only stored, returned by getMode and
        // passed to the listener.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        mode = t;
    }


    public int getStrokeWidth() {
        return (int) strokeWidth;
    }

    public int getMode() {
        return mode;
    }

    void finishStroke() {
        if (listener != null) {
            //広めに取る
            int margin = (int) strokeWidth;
            // Example: points spanning (10,20)-(110,80) with width 18 give (-8,2,128,98), so round
            // caps are not cut off.
            bounds.left -= margin;
            bounds.top -= margin;
            bounds.right += margin;
            bounds.bottom += margin;
            listener.onDrawn(points, color, strokeWidth, new jp.co.norlarel.collection.Bounds(bounds), mode);


        }
        // Cleared so the next ACTION_DOWN with no timer pending starts a new box.
        bounds = null;
    }

    /**
     * このメソッドは、インスタンスが最後に削除整理され
     * ガベージコレクタが実行されるようにされているときに、暗黙のうちに呼び出されます。
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            cleanup();
        }
    }

    void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * This method is responsible for deallocating resources.
     */
    public void release() {
        cancelTimer();
        clearPoints();
        this.paint = null;
        this.outlinePaint = null;
        this.listener = null;
    }

    public void initPaints() {
        mode = 7;
        color = Color.RED;
        strokeWidth = 18;
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth((float) (strokeWidth * 0.7));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);

        // The callbacks clear the surface when it is created or changed. The transparent format
        // plus top Z order let strokes show over the views beneath.
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);

    }


    /**
     * Returns true while the timer task for finishing the stroke is pending.
     */
    public boolean isTimerRunning() {
        // True from ACTION_UP until the finish fires or is cancelled. A touch in that window joins
        // the current stroke.
        return timer != null;
    }

    /**
     * Draws the current path on the canvas.
     */
    protected void drawPath() {
        SurfaceHolder holder = getHolder();
        // lockCanvas can return null when the surface is not ready, and that frame is skipped.
        // Each frame clears and redraws the whole path.
        Canvas c = holder.lockCanvas();
        if (c != null) {//パスを描画
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 初期化
            c.drawPath(path, paint);
            holder.unlockCanvasAndPost(c);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (receiveTouch) {
            Point2 pt = new Point2((int) event.getX(), (int) event.getY());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pending timer means the previous lift has not finished yet, so its list,
                    // bounds and path are reused.
                    if (timer == null) {
                        points = new ArrayList<Point2>();
                        bounds = new Rect(pt.x, pt.y, pt.x, pt.y);
                        path = new RecordingPath();
                    }
                    path.moveTo(pt.x, pt.y);
                    points.add(pt);
                    // Stops the pending finish while the finger is down. ACTION_UP schedules it
                    // again.
                    cancelTimer();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (path != null) {
                        // When samples were batched, each historical position is added in order,
                        // so fast moves keep their intermediate points.
                        if (event.getHistorySize() == 0) {
                            // There's no history.
                            path.lineTo(pt.x, pt.y);
                            points.add(pt);
                            expandBounds(pt);
                        } else {
                            // If there's history, process it.
                            final int historySize = event.getHistorySize();
                            for (int i = 0; i < historySize; i++) {
                                final Point2 pt2 = new Point2((int) event.getHistoricalX(i), (int) event.getHistoricalY(i));
                                path.lineTo(pt2.x, pt2.y);

                                points.add(pt2);
                                expandBounds(pt2);

                                pt.x = pt2.x;
                                pt.y = pt2.y;
                            }
                        }
                        drawPath();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Skips an ACTION_UP with no recorded ACTION_DOWN, such as when touch was
                    // enabled mid-gesture.
                    if (points != null && path != null) {
                        path.lineTo(pt.x, pt.y);

                        points.add(pt);
                        // Appended after each lift, so the list holds one marker per finger-up.
                        points.add(RecordingPath.offscreenPoint);
                        expandBounds(pt);

                        // A one-second pause ends the stroke unless another touch starts first.
                        scheduleFinish(1000);
                        drawPath();

                        // Reports the gesture as a click so accessibility services see it.
                        performClick();
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();

        return true;
    }

    public void setOnDrawViewListener(DrawListener listener) {
        this.listener = listener;
    }

    public void setReceiveTouchEvent(boolean flag) {
        this.receiveTouch = flag;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        clearSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        clearSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void setColor(int stroke) {
        color = stroke;
        paint.setColor(color);
    }

    public void finishDrawing() {
        // Acts only while a finish is pending. While the finger is down the timer is cancelled, so
        // nothing is reported.
        if (isTimerRunning()) {
            cancelTimer();
            finishStroke();
            clearSurface();
        }
    }

    /**
     * Schedules a final timeout to end the signature.
     */
    private void scheduleFinish(long timeoutMillis) {
        // Only one finish can be pending at a time.
        cancelTimer();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. The post moves finishStroke and clearSurface to the
                // view's thread.
                cancelTimer();
                post(new Runnable() {
                    @Override
                    public void run() {
                        finishStroke();
                        clearSurface();
                    }
                });
            }
        }, timeoutMillis);
    }

    /**
     * Clears the drawing surface with a transparent color.
     */
    public void clearSurface() {
        // Also cancels a pending finish, so a surface change during the pause drops that report.
        // Clearing path makes later ACTION_MOVE events do nothing until the next ACTION_DOWN.
        cancelTimer();
        this.path = null;
        Canvas c = getHolder().lockCanvas();
        if (c != null) {//パスを描画
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 初期化
            getHolder().unlockCanvasAndPost(c);
        }
    }

    private void expandBounds(Point2 pt) {
        // Needs bounds created by ACTION_DOWN. Each side only grows.
        if (bounds.left > pt.x) {
            bounds.left = pt.x;
        }
        if (bounds.right < pt.x) {
            bounds.right = pt.x;
        }
        if (bounds.top > pt.y) {
            bounds.top = pt.y;
        }
        if (bounds.bottom < pt.y) {
            bounds.bottom = pt.y;
        }
    }
}
