/*
 * Shows a list of thumbnail rows, one per Element, inside the child LinearLayout partslist, and
 * lets the user pick a row or reorder rows by long-press dragging. initialize must run first to
 * find that child and an inflater; addPart then inflates a row tagged with its Element and a
 * rendered thumbnail. A long press puts a floating copy of the thumbnail into the Activity's top
 * layout, after which onInterceptTouchEvent routes touches to onTouchEvent, which moves the copy,
 * swaps rows under the finger and reports each move to the listener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class PartsListView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Receives row selection, each reorder step together with the part now just before the moved
     * one, and the end of every touch gesture.
     */
    public interface PartsListListener {
        void onPartClicked(Element part);
        void onPartMoved(Element part, Element atAfter);
        void onDragEnded();
    }
    private PartsListView.PartsListListener listener = null;
    private LayoutInflater inflater = null;
    private LinearLayout partsList = null;
    /**
     * The drag bitmap and its view are set and cleared together; isDragging needs both to be
     * non-null.
     */
    private Bitmap dragBitmap = null;
    private ImageView dragView = null;

    /**
     * Any earlier drag copy is removed first. The copy is added to the RelativeLayout
     * layout_bunmen_edit_top found through the hosting Activity, so the context must be that
     * Activity.
     */
    private void setDragObject(Element part) {
        clearDrag();
        dragBitmap = createThumbnail(part);
        dragView = new ImageView(getContext());
        dragView.setImageBitmap(dragBitmap);
        RelativeLayout topLayout =
                (RelativeLayout) ((Activity)getContext()).findViewById(R.id.layout_bunmen_edit_top);
        topLayout.addView(dragView);
    }

    protected void release() {
        reset();
    }

    /**
     * Drops the listener, inflater and row container and ends any drag; afterwards addPart does
     * nothing until initialize runs again.
     */
    public void reset() {
        listener = null;
        inflater = null;
        partsList = null;
        clearDrag();
    }

    /**
     * Matches by reference rather than equals, and returns -1 when no row holds the part.
     */
    public int indexOfPart(Element part) {
        for(int i = 0; i < partsList.getChildCount(); ++i) {
            if ((Element)partsList.getChildAt(i).getTag() == part) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches with equals and removes only the first matching row, subject to the checks in
     * removePartAt.
     */
    public void removePart(Element part) {
        for(int i = 0; i < partsList.getChildCount(); ++i) {
            if (part.equals((Element)partsList.getChildAt(i).getTag())) {
                removePartAt(i);
                break;
            }
        }
    }

    /**
     * Renders a fresh thumbnail for the part's row; a part with no row is ignored.
     */
    public void refreshThumbnail(Element part) {
        int index = indexOfPart(part);
        if (index < 0) {
            return;
        }
        View view = partsList.getChildAt(index);
        ImageView thumbView = (ImageView)view.findViewById(R.id.imageview_parts_thumbnail);
        thumbView.setImageBitmap(this.createThumbnail(part));
    }

    /**
     * release runs in the finally block, so the drag copy is cleared even if the superclass
     * finalizer throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            release();
        }
    }

    @Override
    public void onClick(View view) {
        final Element part = (Element)view.getTag();
        if (listener != null && part != null) {
            listener.onPartClicked(part);
        }
    }

    /**
     * While a drag is active, every touch is taken from the rows and handled by onTouchEvent;
     * otherwise rows receive taps and long presses normally.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isDragging();
    }

    /**
     * A long press first selects the part as a click would, then starts a drag for kinds other
     * than 2, 3 and 4.
     */
    @Override
    public boolean onLongClick(View view) {
        final Element part = (Element)view.getTag();
        if (listener != null && part != null) {
            listener.onPartClicked(part);
        }
        if (part != null) {
            int kind = part.getKind();
            // kinds 2, 3 and 4 cannot be dragged
            if (kind != 3 && kind != 4 && kind != 2) {
                setDragObject(part);
                // The drag copy's tag holds the dragged row's current index, which onTouchEvent
                // updates as rows move.
                dragView.setTag(partsList.indexOfChild(view));
                Rect ownerRect = new Rect();
                getGlobalVisibleRect(ownerRect);
                // Starts the copy centred on the list's left edge at the top of the host layout
                // until the first move event.
                moveDragView(ownerRect.left, 0);

            }
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect ownerRect = new Rect();
        getGlobalVisibleRect(ownerRect);
        // xx and yy place the drag copy: raw screen coordinates plus scroll, with yy made relative
        // to this view's visible top. x and y are in this view's own coordinates and pick the
        // target row.
        int xx = (int)event.getRawX() + getScrollX();
        int yy = (int)event.getRawY() + getScrollY() - ownerRect.top;
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (isDragging()) {
                    moveDragView(xx, yy);
                    // A finger left of this view moves the copy but reorders nothing.
                    if (x < 0) {
                        break;
                    }
                    int index = this.indexAtPosition(x, y);
                    int movingIndex = (Integer) dragView.getTag();
                    // With rows A, B, C, dragging A from index 0 over index 1 removes A to give B,
                    // C and reinserts it at 1 to give B, A, C; the tag becomes 1 and the listener
                    // gets onPartMoved(A, B). Dragging C onto index 0 instead gives C, A, B and
                    // onPartMoved(C, null).
                    if (index >= 0 && index != movingIndex) {
                        View view = partsList.getChildAt(movingIndex);
                        partsList.removeViewAt(movingIndex);
                        partsList.addView(view, index);
                        dragView.setTag(index);
                        if (listener != null) {
                            if (index <= 0) {
                                listener.onPartMoved((Element) view.getTag(), null);
                            } else {
                                listener.onPartMoved((Element) view.getTag(), (Element) partsList.getChildAt(index - 1).getTag());
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // Every lift ends the drag and calls onDragEnded, whether or not a drag was
                // running, then reports a click.
                clearDrag();
                if (listener != null) {
                    listener.onDragEnded();
                }
                performClick();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Always reports the click as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setOnPartsListListener(PartsListView.PartsListListener l) {
        listener = l;
    }

    /**
     * Outlines the matching row's thumbnail in red and every other one in black; each row must
     * carry a non-null Element tag.
     */
    public void setSelectObject(Element selObject) {
        for(int i = 0; i < partsList.getChildCount(); ++i) {
            View view = partsList.getChildAt(i);
            Element e = (Element)view.getTag();
            ImageView thumbView = (ImageView)view.findViewById(R.id.imageview_parts_thumbnail);
            if (e.equals(selObject)) {
                thumbView.setBackgroundResource(R.drawable.background_border_red);
            } else {
                thumbView.setBackgroundResource(R.drawable.background_border_black);
            }
        }
    }

    public void initialize(Context context) {
        // Looks the row container up among this view's own children, so the partslist child must
        // already exist.
        partsList = (LinearLayout)findViewById(R.id.partslist);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Kinds 2 and 3 never get a row. A part whose thumbnail cannot be rendered, such as one with
     * zero width or height, is dropped after inflating. append true adds the row at the end and
     * false adds it at the front.
     */
    public void addPart(Element part, Boolean append) {
        if (part.getKind() == 3) return;
        if (part.getKind() == 2) return;
        if (partsList == null) return;
        // This view supplies the layout params, but the row is not attached here, since it is
        // added to partsList below.
        View view = inflater.inflate(R.layout.item_parts_thumbnail_view, this, false);
        view.setTag(part);

        ImageView thumbView = (ImageView)view.findViewById(R.id.imageview_parts_thumbnail);

        Bitmap thumb = createThumbnail(part);
        if (thumb == null)
            return;

        thumbView.setImageBitmap(thumb);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        if (append) {
            partsList.addView(view);
        } else {
            partsList.addView(view, 0);
        }
    }

    public boolean isDragging() {
        return dragBitmap != null && dragView != null;
    }

    public void prependPart(Element part) {
        addPart(part, false);
    }

    public PartsListView(Context context) {
        super(context);
    }

    public PartsListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PartsListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Centres the copy on (x, y) through its RelativeLayout margins; a 50 by 50 copy moved to
     * (100, 200) gets margins 75 and 175.
     */
    private void moveDragView(int x, int y) {
        if (isDragging()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dragView.getLayoutParams();
            layoutParams.leftMargin = x - dragBitmap.getWidth() / 2;
            layoutParams.topMargin = y - dragBitmap.getHeight() / 2;
            dragView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Removes the copy and clears its image before the bitmap is recycled, so no view still shows
     * the bitmap when that happens.
     */
    private void clearDrag() {
        if (dragView != null) {
            RelativeLayout topLayout =
                    (RelativeLayout) ((Activity) getContext()).findViewById(R.id.layout_bunmen_edit_top);
            topLayout.removeView(dragView);
            clearThumbnail(dragView);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Rows with a null tag, or for which EditorUtils.getDocumentDir returns true, are left in
     * place.
     */
    public void removePartAt(int index) {
        View view = partsList.getChildAt(index);
        Element element = (Element)view.getTag();
        if (element == null) return;
        if (EditorUtils.getDocumentDir(element)) return;
        ImageView thumbView = (ImageView)view.findViewById(R.id.imageview_parts_thumbnail);
        // Clears the thumbnail image and the image view's own tag before the row is removed.
        clearThumbnail(thumbView);
        partsList.removeViewAt(index);
    }

    private void clearThumbnail(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView.setTag(null);
        }
    }


    /**
     * Clears each thumbnail before removing all rows at once.
     */
    public void removeAllParts() {
        for(int i = 0; i < partsList.getChildCount(); ++i) {
            View view = partsList.getChildAt(i);
            if (view != null) {
                ImageView thumbView = (ImageView)view.findViewById(R.id.imageview_parts_thumbnail);
                clearThumbnail(thumbView);
            }
        }
        partsList.removeAllViews();
    }

    /**
     * Fits the part into a square box whose side is the dp_50 dimension in pixels. Kind 4 is
     * rendered through a temporary kind 5 element. When src is set and non-empty, it copies src
     * with its placement, angle and scale. Otherwise it copies originalSrc with the clip
     * rectangle, and copies no angle or scale.
     */
    public Bitmap createThumbnail(Element part) {
        int dim = (int) getContext().getResources().getDimension(R.dimen.dp_50);
        if (part.getKind() == 4) {
            Element e = new Element();
            e.setKind(5);
            e.baseWidth = part.baseWidth;
            e.baseHeight = part.baseHeight;
            if (part.src != null && !part.src.isEmpty()) {
                e.src = part.src;
                e.left = part.left;
                e.top = part.top;
                e.width = part.width;
                e.height = part.height;
                e.angle = part.angle;
                e.scale = part.scale;
            } else {
                e.src = part.originalSrc;
                e.left = part.clipLeft;
                e.top = part.clipTop;
                e.width = part.clipWidth;
                e.height = part.clipHeight;
            }
            return renderThumbnail(getContext(), e, dim, dim);
        } else {
            return renderThumbnail(getContext(), part, dim, dim);
        }
    }
    /**
     * Returns null for a part without positive width and height. The scale fits the longer side: a
     * 200 by 100 part in a 50 by 50 box gets scale 0.25 and a 50 by 25 bitmap. Each side is at
     * least 1 pixel.
     */
    public static Bitmap renderThumbnail(Context context, Element part,
                                         int width, int height) {
        if (part.width <= 0 || part.height <= 0) return null;
        float scale = part.width < part.height ?
                (float)height / (float)part.height : (float)width / (float)part.width;
        int scaledWidth = Math.max(1, (int)((float)part.width * scale));
        int scaledHeight = Math.max(1, (int)((float)part.height * scale));
        Bitmap bmp = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bmp == null) return bmp;
        Canvas canvas = new Canvas(bmp);
        // clone part for rendering
        Element e1 = new Element(part);
        // The copy is moved to the origin, unrotated, unscaled and unflipped, with its base size
        // equal to its own size, so it draws at its natural size from the bitmap's corner.
        e1.left = 0;
        e1.top = 0;
        e1.baseWidth = e1.width;
        e1.baseHeight = e1.height;
        e1.angle = 0;
        e1.scale = 1;
        e1.flip = false;
        // Kind 1 is drawn at full size into a temporary bitmap, stretched onto the thumbnail, then
        // freed. Other kinds draw straight onto the thumbnail canvas with no scaling applied here.
        if (part.getKind() == 1) {
            Bitmap b1 = Bitmap.createBitmap(e1.width, e1.height, Bitmap.Config.ARGB_8888);
            Canvas c1 = new Canvas(b1);
            e1.draw(context, c1);
            Rect r1 = new Rect(0, 0, b1.getWidth(), b1.getHeight());
            RectF r2 = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
            Paint p1 = new Paint();
            canvas.drawBitmap(b1, r1, r2, p1);
            b1.recycle();
        } else {
            e1.draw(context, canvas);
        }
        return bmp;
    }
    /**
     * Returns the first row whose hit rectangle contains the point. Rows for which
     * EditorUtils.getDocumentDir returns true are skipped, so they never become drop targets.
     * Returns -1 when x is negative or nothing matches.
     */
    public int indexAtPosition(int x, int y) {
        if (x < 0) return -1;
        Rect childRect = new Rect();
        for(int i = 0; i < partsList.getChildCount(); ++i) {
            if (!EditorUtils.getDocumentDir((Element)partsList.getChildAt(i).getTag())) {
                partsList.getChildAt(i).getHitRect(childRect);
                if (childRect.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
