/*
 * Keeps items in page units and maps them onto viewRect in pixels; applyBounds pushes both rects
 * to every item and to the background whenever either rect changes. onLayout fits the page, with a
 * margin, centred in the view. Touches tap, move or resize the top item under the finger and
 * report through the hooks. The output methods swap viewRect for a rectangle at a print dpi, on a
 * printer's canvas or in a bitmap and draw the items there. Only renderImage maps the view back
 * afterwards.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.util.StorageUtils;

/**
 * A page of items laid out in page units (pageRect, e.g. 1000 x 1480 = 0.1 mm of a postcard) and
 * shown in viewRect (pixels). The view fits the page into itself on layout, draws the background
 * and every item, lets the user tap, drag and resize items, and renders the page for printing and
 * saving. Subclasses react through the on* hooks.
 */
@SuppressLint("ViewConstructor")
public class PageEditView extends View {

    /** Distance in pixels from an item's bottom-right corner within which a drag resizes it. */
    private static final int RESIZE_HANDLE = 40;
    /**
     * Pixels a finger must travel along x or y before a press counts as a drag rather than a tap.
     */
    private static final int TOUCH_SLOP = 8;

    protected ArrayList<DisplayItem> items = new ArrayList<>();
    protected Rect pageRect;
    protected Rect viewRect;
    protected float density;
    /**
     * onDraw outlines this item, and a drag resizes only an item that is already selected.
     */
    protected DisplayItem selectedItem = null;
    /**
     * Drawn under every item and always stretched over the whole pageRect by applyBounds.
     */
    protected DisplayItem background = null;
    protected String backgroundName = null;

    /** Off-screen views (printing, net print) take no touches. */
    private final boolean offscreen;

    /**
     * touchedItem, resizing, dragged, downX, downY and downRect hold one gesture from DOWN until
     * UP or CANCEL resets them.
     */
    private DisplayItem touchedItem = null;
    private boolean resizing = false;
    private boolean dragged = false;
    private float downX;
    private float downY;
    private Rect downRect = null;

    public PageEditView(Context context, Rect pageRect, Rect viewRect, float density) {
        this(context, pageRect, viewRect, density, false);
    }

    public PageEditView(Context context, Rect pageRect, Rect viewRect, float density, boolean offscreen) {
        super(context);
        // Both rects are copied, so a caller's Rect changed later does not move the page.
        this.pageRect = new Rect(pageRect);
        this.viewRect = new Rect(viewRect);
        this.density = density;
        this.offscreen = offscreen;
    }

    // ---- page / view conversion (lengths) ----

    public float pageToViewX(float value) {
        // Lengths only, with no offset: with viewRect 972 wide and pageRect 1000 wide, 100 page
        // units are 97.2 pixels.
        return value * viewRect.width() / pageRect.width();
    }

    public float pageToViewY(float value) {
        return value * viewRect.height() / pageRect.height();
    }

    public float viewToPageX(float value) {
        return value * pageRect.width() / viewRect.width();
    }

    public float viewToPageY(float value) {
        return value * pageRect.height() / viewRect.height();
    }

    /** A rectangle in view pixels as page units. */
    public Rect scaleRect(Rect rect) {
        // Positions take the offsets of both rects into account: with viewRect at left 54 and 972
        // wide over a page from 0 and 1000 wide, pixel 540 maps to page unit 500.
        int left = pageRect.left + (int) viewToPageX(rect.left - viewRect.left);
        int top = pageRect.top + (int) viewToPageY(rect.top - viewRect.top);
        return new Rect(left, top, left + (int) viewToPageX(rect.width()), top + (int) viewToPageY(rect.height()));
    }

    public boolean isLocked() {
        // Offscreen views count as locked, and onTouchEvent declines every touch for them.
        return offscreen;
    }

    public void setSelectedItem(DisplayItem item) {
        selectedItem = item;
        invalidate();
    }

    /** Repaints the page. */
    public void refresh() {
        invalidate();
    }

    /** Maps every item onto the current rects again and repaints. */
    public void refreshLayout() {
        applyBounds();
        invalidate();
    }

    // ---- hooks ----

    /** After layout fitted the page into a new view rectangle. */
    public void onPageRectChanged(Rect origin, Rect dest) {
    }

    /** After an output rectangle replaced the view rectangle (printing, saving). */
    public void onViewRectChanged(Rect origin, Rect dest) {
    }

    /** A tap on an item (null when nothing was hit); x, y in view pixels. */
    public void onItemTapped(int x, int y, DisplayItem item) {
    }

    /** The selected item was resized by dragging to rect (view pixels). */
    public void setDensity(float density, Rect rect) {
    }

    /** An item was moved or resized; aState 0 = moved, 1 = resized. */
    protected void onItemAction(int aIdx, int aState, DisplayItem item) {
        invalidate();
    }

    // ---- layout and drawing ----

    private void applyBounds() {
        for (DisplayItem item : items) {
            // Null entries in items are skipped here, in drawing and in hit tests.
            if (item != null) item.setBounds(pageRect, viewRect);
        }
        if (background != null) {
            background.setBounds(pageRect, viewRect);
            // The background's own position and size are overwritten, so it always covers the
            // page.
            background.setPosition(pageRect.left, pageRect.top);
            background.setItemSize(pageRect.width(), pageRect.height());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;
        // Nothing is fitted before the view has a size or when the page is empty, which also keeps
        // the scale below from dividing by zero.
        if (width <= 0 || height <= 0 || pageRect.isEmpty()) return;
        int margin = Math.max(8, Math.min(width, height) / 20);
        // One scale for both axes keeps the page's shape: a 1080 x 1920 view with a 1000 x 1480
        // page gives margin 54 and scale min(0.972, 1.224) = 0.972, so the page is 972 x 1438 at
        // (54, 241).
        float scale = Math.min((width - 2f * margin) / pageRect.width(), (height - 2f * margin) / pageRect.height());
        int viewWidth = (int) (pageRect.width() * scale);
        int viewHeight = (int) (pageRect.height() * scale);
        Rect fitted = new Rect((width - viewWidth) / 2, (height - viewHeight) / 2,
                (width - viewWidth) / 2 + viewWidth, (height - viewHeight) / 2 + viewHeight);
        // Items are mapped again, and the hook called, only when the fitted rectangle really
        // moved, so repeated layout passes cost nothing.
        if (!fitted.equals(viewRect)) {
            Rect origin = new Rect(viewRect);
            viewRect = fitted;
            applyBounds();
            onPageRectChanged(origin, viewRect);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty viewRect means the view is not laid out yet, so nothing is drawn.
        if (viewRect.isEmpty()) return;
        // Hidden items (the postal code cells) are drawn too: hiding only keeps them from touches.
        drawItems(canvas, true);
        if (selectedItem != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.rgb(0x4A, 0x7F, 0xB5));
            // The outline follows the item's current screen rectangle, so it tracks moves and
            // resizes.
            canvas.drawRect(screenRect(selectedItem), paint);
        }
    }

    /** The background (with withBackground) and every item, as they are mapped now. */
    private void drawItems(Canvas canvas, boolean withBackground) {
        if (withBackground && background != null) background.draw(getContext(), canvas);
        for (DisplayItem item : items) {
            if (item != null) item.draw(getContext(), canvas);
        }
    }

    private static Rect screenRect(DisplayItem item) {
        return new Rect(item.getScreenX(), item.getScreenY(),
                item.getScreenX() + item.getScaledWidth(), item.getScreenY() + item.getScaledHeight());
    }

    // ---- touch ----

    private DisplayItem findItem(int x, int y) {
        // The last item in the list wins, and hidden items are never hit.
        for (int i = items.size() - 1; i >= 0; i--) {
            DisplayItem item = items.get(i);
            if (item != null && item.getVisible() && item.hitTest(x, y)) return item;
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked view, or one not yet laid out, declines the touch so it can reach other views.
        if (isLocked() || viewRect.isEmpty()) return false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedItem = findItem(x, y);
                dragged = false;
                downX = event.getX();
                downY = event.getY();
                if (touchedItem != null) {
                    // downRect keeps the item's screen rectangle at DOWN, and every MOVE is
                    // measured from it.
                    downRect = screenRect(touchedItem);
                    // A drag resizes only when the item is already selected and the finger is
                    // within 40 px of its bottom-right corner on both axes: with the corner at
                    // (520, 630), a touch at (500, 600) is 20 and 30 away, so it resizes.
                    resizing = touchedItem == selectedItem
                            && Math.abs(x - downRect.right) < RESIZE_HANDLE && Math.abs(y - downRect.bottom) < RESIZE_HANDLE;
                }
                // DOWN is always taken, even on empty space, so that the later UP can clear the
                // selection.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedItem == null) return true;
                int dx = (int) (event.getX() - downX);
                int dy = (int) (event.getY() - downY);
                // Below 8 px on both axes the press is still a tap; once past that, dragged stays
                // set even if the finger comes back.
                if (!dragged && Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) return true;
                dragged = true;
                if (resizing) {
                    // The new rect keeps the top-left corner and is at least 40 px each way: with
                    // left 400 and right 520, a drag of -200 stops the right edge at 440.
                    Rect rect = new Rect(downRect.left, downRect.top,
                            Math.max(downRect.left + RESIZE_HANDLE, downRect.right + dx),
                            Math.max(downRect.top + RESIZE_HANDLE, downRect.bottom + dy));
                    // The view does not resize the item itself; setDensity is the hook where a
                    // subclass applies rect.
                    setDensity(density, rect);
                } else {
                    // The position comes from downRect plus the total distance, so rounding does
                    // not build up across MOVE events.
                    touchedItem.setPositionFromScreen(downRect.left + dx, downRect.top + dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedItem != null && dragged) {
                    // A dragged item becomes selected and is reported with its index and 1 for a
                    // resize, 0 for a move.
                    setSelectedItem(touchedItem);
                    onItemAction(items.indexOf(touchedItem), resizing ? 1 : 0, touchedItem);
                } else {
                    // A tap selects what was hit, or clears the selection when nothing was hit,
                    // before the tap hook runs.
                    setSelectedItem(touchedItem);
                    onItemTapped(x, y, touchedItem);
                }
                touchedItem = null;
                resizing = false;
                dragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports nothing and keeps the selection; an item already
                // dragged stays where it was moved.
                touchedItem = null;
                resizing = false;
                dragged = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    // ---- output ----

    /** Replaces both rects (page units, output pixels), maps the items onto them and tells the subclass. */
    public void updateRects(Rect page, Rect view) {
        // origin is the old viewRect, passed to the hook along with the new one.
        Rect origin = new Rect(viewRect);
        pageRect = new Rect(page);
        viewRect = new Rect(view);
        applyBounds();
        onViewRectChanged(origin, viewRect);
    }

    /** The page at dpi from (left, top), less right and bottom: the page is 0.1 mm units. */
    private Rect outputRect(int dpi, int left, int top, int right, int bottom) {
        // Page units are 0.1 mm, 254 to the inch: a 1000-unit page at 300 dpi is round(1181.1) =
        // 1181 pixels.
        int width = Math.round(pageRect.width() * dpi / 254f);
        int height = Math.round(pageRect.height() * dpi / 254f);
        // right and bottom are insets taken off the far edges: at 300 dpi, with left and right of
        // 10, the items are mapped onto 10..1171.
        return new Rect(left, top, width - right, height - bottom);
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // Rect edges at right and bottom are exclusive, so one pixel less keeps the line on the
        // page's last column and row.
        canvas.drawRect(viewRect.left, viewRect.top, viewRect.right - 1, viewRect.bottom - 1, paint);
    }

    /** The items (no background unless withBackground) at dpi; the rest of the canvas is left as it is. */
    public void drawContents(Canvas canvas, int dpi, boolean withBackground, int left, int top, int right, int bottom, boolean border) {
        // The view keeps this output rect afterwards; nothing here maps it back to the screen.
        updateRects(pageRect, outputRect(dpi, left, top, right, bottom));
        drawItems(canvas, withBackground);
        if (border) drawBorder(canvas);
    }

    /** The card face at dpi, with a border line around the paper when border is set. */
    public void drawBackground(Canvas canvas, int dpi, boolean fill, int left, int top, int right, int bottom, boolean border) {
        updateRects(pageRect, outputRect(dpi, left, top, right, bottom));
        // fill paints the whole canvas white, not only the page area.
        if (fill) canvas.drawColor(Color.WHITE);
        if (background != null) background.draw(getContext(), canvas);
        if (border) drawBorder(canvas);
    }

    /**
     * Draws the page for a printer at dpi onto its printable canvas: the card keeps its real size
     * and is centred, so the printer's margin is taken evenly from each side. The sheet is white
     * (the pages go out as JPEG, which has no transparency). Without a printer (system printing)
     * the canvas is the paper in its own units (a PDF page is in points), so the page is fitted to it.
     */
    public void drawForPrint(Canvas canvas, int dpi, boolean withBackground, StorageUtils.PrinterId printerId) {
        canvas.drawColor(Color.WHITE);
        // A printer gets the page's true size at its dpi; ID_Printer_EMPTY fits the page into the
        // canvas instead: a 600 x 800 canvas with a 1000 x 1480 page gives min(0.6, 0.54) = 0.54
        // and a 541 x 800 page at (29, 0).
        float scale = printerId != StorageUtils.PrinterId.ID_Printer_EMPTY ? dpi / 254f
                : Math.min(canvas.getWidth() / (float) pageRect.width(), canvas.getHeight() / (float) pageRect.height());
        int width = Math.round(pageRect.width() * scale);
        int height = Math.round(pageRect.height() * scale);
        // Integer halves of the space left over centre the page; an odd leftover puts the extra
        // pixel on the right or at the bottom.
        int left = (canvas.getWidth() - width) / 2;
        int top = (canvas.getHeight() - height) / 2;
        updateRects(pageRect, new Rect(left, top, left + width, top + height));
        drawItems(canvas, withBackground);
    }

    /** The page as a white width x height picture; the view's own rects are put back afterwards. */
    private Bitmap renderImage(int width, int height, boolean withBackground) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // origin keeps the screen mapping so the view can be put back after drawing.
        Rect origin = new Rect(viewRect);
        updateRects(pageRect, new Rect(0, 0, width, height));
        drawItems(canvas, withBackground);
        Rect output = new Rect(viewRect);
        viewRect = origin;
        applyBounds();
        // The hook hears of the move back from the bitmap's rect, just as after a layout.
        onPageRectChanged(output, viewRect);
        invalidate();
        return bitmap;
    }

    private static String imageName() {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return "atena_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date()) + ".jpg";
    }

    /** Android Q on: the page as a JPEG in the gallery (Pictures/Fudemame); null on failure. */
    public Uri saveImageToGallery(int width, int height, boolean withBackground) {
        Bitmap bitmap = renderImage(width, height, withBackground);
        Uri uri = EditorUtils.saveBitmap(getContext(), bitmap, imageName());
        // The bitmap is recycled once saveBitmap returns, whether or not a Uri came back.
        bitmap.recycle();
        return uri;
    }

    /** Before Android Q: the page as a JPEG file in the pictures folder; its path, or null on failure. */
    public String saveImageToFile(int width, int height, boolean withBackground) {
        Bitmap bitmap = renderImage(width, height, withBackground);
        File dir = new File(EditorUtils.getImageDir(getContext()));
        // If the folder cannot be made, opening the stream fails and null is returned.
        dir.mkdirs();
        File file = new File(dir, imageName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false from compress returns null, and the finally block recycles the bitmap on
            // every path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return null;
        } catch (Exception ex) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return file.getPath();
    }

    /**
     * Frees the items' and background's pictures. Fonts are not released: their slots are shared
     * by id with every other view.
     */
    public void release() {
        for (DisplayItem item : items) {
            // Null items are skipped, and the items stay in the list.
            if (item != null) item.releaseResources();
        }
        if (background != null) background.releaseResources();
    }
}
