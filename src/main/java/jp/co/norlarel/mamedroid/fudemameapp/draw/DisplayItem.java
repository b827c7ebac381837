/*
 * Represents one item placed on a drawing surface, such as text, a picture, a stroked pen line or
 * a run of animated tiles, and renders it onto an Android Canvas. Positions and sizes are stored
 * in design coordinates and mapped to screen pixels through two rectangles, origin and bounds,
 * which are set by the constructor, setBounds or updateBounds. Drawing, hit testing and cache
 * building all convert through the toScreen and toDesign helpers built on those rectangles. draw
 * sets up clipping and rotation, then drawContent either paints the cached bitmap that
 * setLoaded(true, ...) built through loadCachedImage, or picks a branch from kind. The stroke
 * outline is rebuilt from points whenever the bounds change, so setBounds has to run after points
 * are filled and before strokes are drawn.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.gdi.font.GlyphSpacing;
import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.mamedroid.fudemameapp.util.StorageUtils;

/**
 * DisplayItem
 */
public class DisplayItem implements Serializable {
    /**
     * Cached rendering of the item. While it is non-null, drawContent paints it and returns
     * without running the per-kind branches. It is built by loadCachedImage and recycled by
     * setLoaded(false, ...) and releaseResources.
     */
    private Bitmap image = null;
    protected int layer = -1;
    /**
     * Selects the rendering branch in drawContent, renderToBitmap and loadCachedImage. 1 draws
     * text; 2 to 6, 13 and 14 load a picture from imagePath, with 4 supporting right-angle
     * rotation; 7 to 11 stroke the point path in different styles; 12 stamps tiles along the
     * points. Other values draw nothing.
     */
    protected int kind = 0;
    /**
     * Tracks whether image should hold a cache. Only setLoaded changes it, and setLoaded compares
     * against this flag, so repeated calls with the same value do nothing.
     */
    protected boolean loaded = false;
    protected boolean visible = true;
    protected boolean enabled = true;
    protected boolean smooth = true;
    /**
     * Top-left of the item in design coordinates. The screen getters and draw convert it with
     * toScreenX and toScreenY.
     */
    protected int posX = 0;
    protected int posY = 0;
    /**
     * Item size in design units. It is converted to pixels with toScreenWidth and toScreenHeight
     * before drawing.
     */
    protected int itemWidth = 0;
    protected int itemHeight = 0;
    /**
     * Degrees passed to canvas.rotate around the item's screen centre in draw, added to
     * extraRotation.
     */
    protected float rotation = 0.0f;
    /**
     * Multiplier applied around the item's centre when computing destination rectangles, text
     * size, stroke weight and hit areas. A value of 1 leaves the item at its stored size.
     */
    protected float scale = 1.0f;
    /**
     * Horizontal mirror flag. Pictures and tile runs are drawn from a mirrored copy, while strokes
     * have their x coordinates negated about the outline's centre.
     */
    protected boolean flipped = false;
    protected String imagePath = "";
    protected int resourceId = -1;
    /**
     * Design-space offset that draw converts to screen and passes in TextBounds.lineCount and
     * maxLength. Stroke points and tile positions are shifted by it.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;
    /**
     * Screen-space path built from points by setBounds. It stays null until setBounds runs with at
     * least two points.
     */
    protected RecordingPath outline = null;
    protected int color = Color.BLACK;
    /**
     * Design-unit size converted with toScreenWidth. It serves as the text size, the base stroke
     * weight and the tile size.
     */
    protected float fontSize = 10.0f;
    /**
     * Tile group passed to getTileResourceId and getTileFrameCount. Values outside 1 to 48 resolve
     * to resource id 0 and a frame count of 0.
     */
    protected int tileSet = 0;
    /**
     * Next tile frame to draw. It is reset to startFrame before each pass over points and advanced
     * by drawTileFrame, so the frame after the last tile is left here afterwards.
     */
    protected int frameIndex = 0;
    protected int startFrame = 0;
    /**
     * Clip rectangle in design units. When all four values are 0, draw applies no clipping.
     */
    protected int clipLeft = 0;
    protected int clipTop = 0;
    protected int clipWidth = 0;
    protected int clipHeight = 0;
    /**
     * Right-angle rotation used by kind 4. Only 90 and 270 get the swapped source size and the
     * extra translation; other non-zero values are passed to preRotate without them.
     */
    protected int rotationDegrees = 0;
    /**
     * Vertical mirror, consulted only when rotationDegrees is 90.
     */
    protected boolean flipVertical = false;
    /**
     * Source text for kind 1. lines is filled from it only while lines is null, so the split from
     * the first draw is kept until releaseResources clears it.
     */
    protected String text = null;
    private ArrayList<String> lines = null;
    /**
     * A null or empty value selects drawTextLines with the default typeface. Any other value is
     * opened as a font by drawMrnText.
     */
    protected String fontName = "";
    /**
     * A value of 1 lays text out vertically in columns running right to left. Any other value
     * draws horizontal lines.
     */
    protected int orientation = 1;
    /**
     * Text decoration. 1 draws an offset copy in outlineColor behind the glyphs, 2 draws a border
     * in shadowColor, and anything else draws plain text. The value is also passed to
     * MrnDrawString.setBorderStyle.
     */
    protected int textMode = 0;
    private int outlineColor = Color.GRAY;
    private int shadowColor = Color.WHITE;
    /**
     * Anchor in design coordinates. draw converts it, but drawContent resets the converted point
     * to 0,0 before using it as padding.
     */
    public int anchorX = 0;
    public int anchorY = 0;
    public int extraRotation = 0;
    /**
     * The origin rectangle (design space) and the bounds rectangle (screen space) define the
     * linear mapping used by every toScreen and toDesign helper. The 1,1,1,1 defaults make both
     * rectangles identical, so the mapping is the identity: toScreenX(d) = 1 - 1*1 + d*1 = d.
     */
    float originX = 1.0f;
    float originY = 1.0f;
    float originWidth = 1.0f;
    float originHeight = 1.0f;
    float boundsX = 1.0f;
    float boundsY = 1.0f;
    float boundsWidth = 1.0f;
    float boundsHeight = 1.0f;
    /**
     * Design-space points of a stroke or tile run. Entries equal to StorageUtils.hiddenPosition
     * mark gaps between separate stroke segments.
     */
    protected ArrayList<Point2> points = null;
    
    /**
     * Keeps the default 1x1 origin and bounds, which gives an identity mapping between design and
     * screen coordinates.
     */
    public DisplayItem() {
    }
    
    /**
     * Copies both rectangles into floats without building outline as setBounds does. points is
     * still null when this runs, so a rebuild would have nothing to work from.
     */
    public DisplayItem(Rect origin, Rect bounds) {
        originX = (float)origin.left;
        originY = (float)origin.top;
        originWidth = (float)origin.width();
        originHeight = (float)origin.height();
        boundsX = (float)bounds.left;
        boundsY = (float)bounds.top;
        boundsWidth = (float)bounds.width();
        boundsHeight = (float)bounds.height();
    }
    
    /**
     * Drops the item's heavy references. The outline path is reset, both lists are emptied and
     * released, and the cached bitmap's native pixels are freed with recycle. lines is split again
     * from text on the next kind 1 draw, but outline and points stay null until they are set
     * again.
     */
    public void releaseResources() {
        if (outline != null) {
            outline.reset();
            outline = null;
        }
        
        if (points != null) {
            if (points.size() > 0) {
                // Clearing through subList empties the list in a single range removal before the
                // reference is dropped.
                points.subList(0, points.size()).clear();
            }
            points = null;
        }
        
        if (lines != null) {
            if (lines.size() > 0) {
                lines.subList(0, lines.size()).clear();
            }
            lines = null;
        }
        
        if (image != null) {
            // The field is nulled after recycle, so drawContent falls back to its per-kind
            // branches instead of drawing a recycled bitmap.
            image.recycle();
            image = null;
        }
        
    }

    public void setLayer(int layer) {       this.layer = layer; }
    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
    public void setEnabled(boolean enabled) {       this.enabled = enabled; }
    /**
     * Screen-pixel position of the item's top-left, computed from posX and posY through
     * toScreenPoint.
     */
    public Point2 getScreenPosition() { return toScreenPoint(new Point2(posX, posY)); }
    public Point2 getPosition() { return new Point2(posX, posY); }
    public int getScreenX() { return (int) toScreenX(posX); }
    public int getPosX() { return posX; }
    public int getScreenY() { return (int) toScreenY(posY); }
    public int getPosY() { return posY; }
    /**
     * Item width in screen pixels, truncated to int.
     */
    public int getScaledWidth() { return (int) toScreenWidth(itemWidth); }
    public int getItemWidth() { return itemWidth; }
    public boolean getFlipped() { return flipped; }
    public Point2 getAnchor() { return new Point2(anchorX, anchorY); }
    /**
     * Returns the font size in screen pixels rather than the stored design value. For example,
     * with a 2x horizontal mapping a stored 10 reads as 20.
     */
    public float getFontSize() { return toScreenWidth(fontSize); }
    public float getRotation() { return rotation; }
    public float getScale() { return scale; }
    public int getLayer() { return layer; }
    public String getImagePath() { return imagePath; }
    public boolean getVisible() { return visible; }
    public boolean getSmooth() { return smooth; }
    public boolean getEnabled() { return enabled; }
    public boolean getLoaded() { return loaded; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setPosition(int x, int y) { posX = x; posY = y; }
    /**
     * Stores the point's values directly as design coordinates, without conversion.
     * setScreenPosition is the converting counterpart.
     */
    public void setPositionPoint(Point2 screenPos) { setPosition(screenPos.x, screenPos.y);}
    public void setItemSize(int width, int height) { itemWidth = width; itemHeight = height; }
    public void setAnchor(int x, int y) { anchorX = x; anchorY = y; }
    /**
     * Maps a design x to a screen x as boundsX + (designValue - originX) * boundsWidth /
     * originWidth. Example: with origin x 0 and width 320, and bounds x 10 and width 640, design
     * 100 gives 10 + 100*2 = 210.
     */
    public float toScreenX(float designValue) {
        float scale = boundsWidth / originWidth;
        float offset = originX * scale;
        return boundsX - offset + designValue * scale;
    }
    
    /**
     * Applies the same linear mapping as toScreenX on the vertical axis, using the tops and
     * heights.
     */
    public float toScreenY(float designValue) {
        float scale = boundsHeight / originHeight;
        float offset = originY * scale;
        return boundsY - offset + designValue * scale;
    }
    
    public void setRotation(float rotation) { this.rotation = rotation; }
    public int getKind() { return kind; }
    public void setScreenPosition(Point2 screenPoint) { setPositionFromScreen(screenPoint.x, screenPoint.y); }
    /**
     * Takes a size in pixels and stores it in design units. With a 2x mapping, a width of 200
     * pixels becomes an itemWidth of 100.
     */
    public void setScreenSize(int widthPixels, int heightPixels) {
        itemWidth = (int)toDesignWidth(widthPixels);
        itemHeight = (int)toDesignHeight(heightPixels);
    }
    
    /**
     * Scales a height with no offset, so it is for sizes rather than positions.
     */
    public float toScreenHeight(float designHeight) {
        return designHeight * (boundsHeight / originHeight);
    }
    
    /**
     * Converts a screen point to design units and truncates to int. A round trip through
     * getScreenX can therefore drift: with a 0.5 mapping, design 101 becomes screen 50 and then
     * design 100.
     */
    public void setPositionFromScreen(int screenX, int screenY) {
        posX = (int)toDesignX(screenX);
        posY = (int)toDesignY(screenY);
    }
    
    public int getScaledHeight() { return (int)toScreenHeight(itemHeight); }
    public int getItemHeight() { return itemHeight; }
    /**
     * Horizontal size conversion: designWidth * boundsWidth / originWidth. It is used for widths,
     * the font size and the stroke weight.
     */
    public float toScreenWidth(float designWidth) {
        return designWidth * (boundsWidth / originWidth);
    }
    
    /**
     * Resolves the first-frame drawable of a tile set by name at run time and adds frameIndex to
     * its id. This relies on each set's frame drawables having consecutive resource ids after the
     * first. Sets 1 to 36 and 37 to 48 follow different name patterns, and any other tileSet
     * returns 0 before the frame is added.
     */
    static int getTileResourceId(Context context, int tileSet, int frameIndex) {
        int resourceId;
        
        switch (tileSet) {
            case 1:
                resourceId = context.getResources().getIdentifier("coro01_01", "drawable", context.getPackageName());
                break;
            case 2:
                resourceId = context.getResources().getIdentifier("coro02_01", "drawable", context.getPackageName());
                break;
            case 3:
                resourceId = context.getResources().getIdentifier("coro03_01", "drawable", context.getPackageName());
                break;
            case 4:
                resourceId = context.getResources().getIdentifier("coro04_01", "drawable", context.getPackageName());
                break;
            case 5:
                resourceId = context.getResources().getIdentifier("coro05_01", "drawable", context.getPackageName());
                break;
            case 6:
                resourceId = context.getResources().getIdentifier("coro06_01", "drawable", context.getPackageName());
                break;
            case 7:
                resourceId = context.getResources().getIdentifier("coro07_01", "drawable", context.getPackageName());
                break;
            case 8:
                resourceId = context.getResources().getIdentifier("coro08_01", "drawable", context.getPackageName());
                break;
            case 9:
                resourceId = context.getResources().getIdentifier("coro09_01", "drawable", context.getPackageName());
                break;
            case 10:
                resourceId = context.getResources().getIdentifier("coro10_01", "drawable", context.getPackageName());
                break;
            case 11:
                resourceId = context.getResources().getIdentifier("coro11_01", "drawable", context.getPackageName());
                break;
            case 12:
                resourceId = context.getResources().getIdentifier("coro12_01", "drawable", context.getPackageName());
                break;
            case 13:
                resourceId = context.getResources().getIdentifier("coro13_01", "drawable", context.getPackageName());
                break;
            case 14:
                resourceId = context.getResources().getIdentifier("coro14_01", "drawable", context.getPackageName());
                break;
            case 15:
                resourceId = context.getResources().getIdentifier("coro15_01", "drawable", context.getPackageName());
                break;
            case 16:
                resourceId = context.getResources().getIdentifier("coro16_01", "drawable", context.getPackageName());
                break;
            case 17:
                resourceId = context.getResources().getIdentifier("coro17_01", "drawable", context.getPackageName());
                break;
            case 18:
                resourceId = context.getResources().getIdentifier("coro18_01", "drawable", context.getPackageName());
                break;
            case 19:
                resourceId = context.getResources().getIdentifier("coro19_01", "drawable", context.getPackageName());
                break;
            case 20:
                resourceId = context.getResources().getIdentifier("coro20_01", "drawable", context.getPackageName());
                break;
            case 21:
                resourceId = context.getResources().getIdentifier("coro21_01", "drawable", context.getPackageName());
                break;
            case 22:
                resourceId = context.getResources().getIdentifier("coro22_01", "drawable", context.getPackageName());
                break;
            case 23:
                resourceId = context.getResources().getIdentifier("coro23_01", "drawable", context.getPackageName());
                break;
            case 24:
                resourceId = context.getResources().getIdentifier("coro24_01", "drawable", context.getPackageName());
                break;
            case 25:
                resourceId = context.getResources().getIdentifier("coro25_01", "drawable", context.getPackageName());
                break;
            case 26:
                resourceId = context.getResources().getIdentifier("coro26_01", "drawable", context.getPackageName());
                break;
            case 27:
                resourceId = context.getResources().getIdentifier("coro27_01", "drawable", context.getPackageName());
                break;
            case 28:
                resourceId = context.getResources().getIdentifier("coro28_01", "drawable", context.getPackageName());
                break;
            case 29:
                resourceId = context.getResources().getIdentifier("coro29_01", "drawable", context.getPackageName());
                break;
            case 30:
                resourceId = context.getResources().getIdentifier("coro30_01", "drawable", context.getPackageName());
                break;
            case 31:
                resourceId = context.getResources().getIdentifier("coro31_01", "drawable", context.getPackageName());
                break;
            case 32:
                resourceId = context.getResources().getIdentifier("coro32_01", "drawable", context.getPackageName());
                break;
            case 33:
                resourceId = context.getResources().getIdentifier("coro33_01", "drawable", context.getPackageName());
                break;
            case 34:
                resourceId = context.getResources().getIdentifier("coro34_01", "drawable", context.getPackageName());
                break;
            case 35:
                resourceId = context.getResources().getIdentifier("coro35_01", "drawable", context.getPackageName());
                break;
            case 36:
                resourceId = context.getResources().getIdentifier("coro36_01", "drawable", context.getPackageName());
                break;
            
            case 37:
                resourceId = context.getResources().getIdentifier("tape01", "drawable", context.getPackageName());
                break;
            case 38:
                resourceId = context.getResources().getIdentifier("tape02", "drawable", context.getPackageName());
                break;
            case 39:
                resourceId = context.getResources().getIdentifier("tape03", "drawable", context.getPackageName());
                break;
            case 40:
                resourceId = context.getResources().getIdentifier("tape04", "drawable", context.getPackageName());
                break;
            case 41:
                resourceId = context.getResources().getIdentifier("tape05", "drawable", context.getPackageName());
                break;
            case 42:
                resourceId = context.getResources().getIdentifier("tape06", "drawable", context.getPackageName());
                break;
            case 43:
                resourceId = context.getResources().getIdentifier("tape07", "drawable", context.getPackageName());
                break;
            case 44:
                resourceId = context.getResources().getIdentifier("tape08", "drawable", context.getPackageName());
                break;
            case 45:
                resourceId = context.getResources().getIdentifier("tape09", "drawable", context.getPackageName());
                break;
            case 46:
                resourceId = context.getResources().getIdentifier("tape10", "drawable", context.getPackageName());
                break;
            case 47:
                resourceId = context.getResources().getIdentifier("tape11", "drawable", context.getPackageName());
                break;
            case 48:
                resourceId = context.getResources().getIdentifier("tape12", "drawable", context.getPackageName());
                break;
            default:
                return 0;
        }
        
        // Example: if a set's first frame has id N, frame 2 resolves to N + 2.
        return resourceId + frameIndex;
    }
    
    /**
     * Number of frames in each tile set, which drawTileFrame uses to wrap the frame index. Sets 37
     * to 48 have a single frame, so their index stays at 0, and unknown sets return 0, which also
     * keeps the index at 0.
     */
    static int getTileFrameCount(int tileSet) {
        switch (tileSet) {
            case 1:
            case 2:
                return 4;
            case 3:
            case 4:
            case 5:
                return 5;
            case 6:
            case 7:
                return 4;
            case 8:
                return 5;
            case 9:
            case 10:
                return 4;
            case 11:
            case 12:
            case 13:
                return 3;
            case 14:
                return 4;
            case 15:
                return 3;
            case 16:
                return 10;
            case 17:
                return 9;
            case 18:
                return 3;
            case 19:
                return 6;
            case 20:
                return 4;
            case 21:
                return 3;
            case 22:
                return 4;
            case 23:
                return 3;
            case 24:
                return 4;
            case 25:
                return 5;
            case 26:
            case 27:
                return 3;
            case 28:
                return 4;
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                return 3;
            case 34:
                return 5;
            case 35:
            case 36:
                return 3;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                return 1;
        }
        return 0;
    }
    
    // draws one tile frame centred on position and returns the next frame index
    static int drawTileFrame(Canvas canvas, Context context, Point2 position, int tileSet, int frameIndex, float scale) {
        
        // Decodes the frame afresh on every call and recycles it right after drawing, so no tile
        // bitmap outlives the call.
        int resourceId = getTileResourceId(context, tileSet, frameIndex);
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resourceId);
        
        // The target is a square of side 3 * scale centred on position. With scale 10 it spans
        // from position.x - 15 to position.x + 15.
        double halfSize = scale * 3.0f / 2.0;
        Rect rDraw = new Rect(0, 0, tile.getWidth(), tile.getHeight());
        Rect rTarget = new Rect(
                (int)(position.x - halfSize),
                (int)(position.y - halfSize),
                (int)(position.x + halfSize),
                (int)(position.y + halfSize));
        Paint pDraw = new Paint();

        canvas.drawBitmap(tile, rDraw, rTarget, pDraw);
        tile.recycle();
        
        // Wraps to 0 after the last frame. For a four-frame set the indices run 0, 1, 2, 3, 0.
        frameIndex++;
        if (frameIndex >= getTileFrameCount(tileSet)) frameIndex = 0;
        
        return frameIndex;
    }

    
    /**
     * Entry point for on-screen drawing. It converts the item's rectangle, offset and font size to
     * pixels once and packs them into a TextBounds. It then applies clip and rotation inside a
     * save/restore pair so neither leaks to later drawing, and hands off to drawContent.
     */
    public void draw(Context context, Canvas canvas) {
        
        if (canvas == null) return;
        // A zero-sized rectangle would make the conversions divide by zero and produce infinite or
        // NaN coordinates, so nothing is drawn until both rectangles have a size.
        if (originWidth == 0 || originHeight == 0 || boundsWidth == 0 || boundsHeight == 0) {
            return;
        }
        TextBounds bounds = new TextBounds();
        bounds.offsetX = (int)toScreenX(posX);
        bounds.offsetY = (int)toScreenY(posY);
        bounds.width = (int)toScreenWidth(itemWidth);
        bounds.height = (int)toScreenHeight(itemHeight);
        // In this TextBounds, lineCount and maxLength carry the screen-converted offsetX and
        // offsetY, and scale carries the font size in pixels. drawContent and its helpers read the
        // fields with these meanings.
        bounds.lineCount = (int)toScreenX(offsetX);
        bounds.maxLength = (int)toScreenY(offsetY);
        bounds.scale = (int)toScreenWidth(fontSize);
        
        canvas.save();
        // Any non-zero clip field turns clipping on. The right and bottom edges are the converted
        // width and height added to the converted left and top.
        if (clipLeft != 0 || clipTop != 0 || clipWidth != 0 || clipHeight != 0) {
            int l = (int)toScreenX(clipLeft);
            int t = (int)toScreenY(clipTop);
            int r = (int)toScreenWidth(clipWidth) + l;
            int b = (int)toScreenHeight(clipHeight) + t;
            canvas.clipRect(l, t, r,  b);
        }

        // Both branches rotate about the item's screen centre by rotation + extraRotation; the
        // second branch covers rotation 0, so extraRotation also applies on its own. Example: an
        // item at 100,50 sized 40x20 rotates about 120,60.
        if (rotation != 0) {
            canvas.rotate(rotation + extraRotation
                    , bounds.offsetX + bounds.width / 2.0f
                    , bounds.offsetY + bounds.height / 2.0f);
        } else if (extraRotation != 0){
            canvas.rotate(extraRotation
                    , bounds.offsetX + bounds.width / 2.0f
                    , bounds.offsetY + bounds.height / 2.0f);
            
        }
        
        // The converted anchor is passed as a mutable point, and drawContent overwrites it with
        // 0,0.
        Point2 offsetPoint = toScreenPoint(new Point2(anchorX, anchorY));
        drawContent(context, canvas, offsetPoint, bounds);
        
        canvas.restore();
    }
    
    /**
     * Renders the item onto a canvas that draw has already clipped and rotated. A cached image
     * takes precedence and ends the call. Otherwise kind chooses between text, picture files,
     * right-angle rotated pictures, stroked paths and tile runs. The picture branches decode the
     * file on every call and recycle it afterwards.
     */
    public void drawContent(Context context, Canvas canvas, Point2 anchor, TextBounds bounds) {
        // scaledAnchor is the same object as anchor, so zeroing it also changes the caller's
        // point. All later padding arithmetic therefore adds 0.
        Point2 scaledAnchor = anchor;
        scaledAnchor.x = 0;
        scaledAnchor.y = 0;
        Paint paint;
        
        if (image != null) {
            Rect src;
            Rect dest;
            {
                // concert bounds to drawable
                Rect rectDraw = new Rect(bounds.offsetX + scaledAnchor.x
                        , bounds.offsetY + scaledAnchor.y
                        , bounds.offsetX + scaledAnchor.x + bounds.width
                        , bounds.offsetY + scaledAnchor.y + bounds.height);
                // The destination keeps the item's centre and grows or shrinks by scale. Example:
                // a 100x60 rectangle at 10,20 with scale 1.5 has its centre at 60,50 and becomes
                // -15,5 to 135,95.
                Point2 centerPoint = new Point2(rectDraw.left + (rectDraw.width() / 2)
                        , rectDraw.top + (rectDraw.height() / 2));
                dest = new Rect();
                dest.left = centerPoint.x - (int)((rectDraw.width() * scale) / 2.0f);
                dest.top = centerPoint.y - (int)((rectDraw.height() * scale) / 2.0f);
                dest.right = centerPoint.x + (int)((rectDraw.width() * scale) / 2.0f);
                dest.bottom = centerPoint.y + (int)((rectDraw.height() * scale) / 2.0f);
            }

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            src = new Rect(0, 0, image.getWidth(),image.getHeight());
            // Kind 4 draws through a matrix instead of src and dest rectangles, so it can rotate
            // by right angles and mirror in a single pass.
            if (kind == 4) {
                int offsetX = dest.left;
                int offsetY = dest.top;

                // Matrix pre-operations apply to the bitmap in the reverse order of the calls: the
                // bitmap is first scaled, then rotated by rotationDegrees, then translated to
                // offsetX, offsetY.
                Matrix matrix = new Matrix();
                if (rotationDegrees != 0) {
                    // For 90 and 270, src is rewritten from 0,0,w,h to 0,0,h,w. In the scale
                    // factors below, src.width() is then the bitmap's height and src.height() its
                    // width.
                    if (rotationDegrees == 90) {
                        src.left = src.right;
                        src.right = src.bottom;
                        src.bottom = src.left;
                        src.left = 0;
                        // Rotating by 90 about the origin swings the bitmap to the left of it, so
                        // the translation moves right by dest's width to bring it back over dest.
                        // A horizontal mirror already places it there. flipVertical moves it down
                        // by dest's height for the same reason.
                        if (!flipped) offsetX += dest.width();
                        if (flipVertical) offsetY += dest.height();
                    } else if (rotationDegrees == 270) {
                        src.left = src.right;
                        src.right = src.bottom;
                        src.bottom = src.left;
                        src.left = 0;
                        // At 270 the rotated bitmap lands above the origin, so it always moves
                        // down by dest's height. It moves right only when mirrored, because
                        // mirroring sends it left of the origin.
                        if (flipped) offsetX += dest.width();
                        offsetY += dest.height();
                    }
                } else {
                    // Without rotation, a negative x scale mirrors the bitmap into negative x, so
                    // the origin moves to dest's right edge.
                    if (flipped) offsetX += dest.width();
                }
                matrix.preTranslate(offsetX, offsetY);
                matrix.preRotate(rotationDegrees);
                float flipScale = 1.0f;
                if (flipped) flipScale = -1.0f;
                // flipScale goes on the axis that ends up horizontal on screen: the y scale for 90
                // and 270, and the x scale otherwise. At 90, flipVertical negates the x scale,
                // which ends up vertical.
                if (rotationDegrees == 90) {
                    if (flipVertical) {
                        matrix.preScale(dest.width() / (float)src.width() * -1.0f
                                , dest.height() / (float)src.height() * flipScale);
                    } else {
                        matrix.preScale(dest.width() / (float)src.width()
                                , dest.height() / (float)src.height() * flipScale);
                    }
                } else if (rotationDegrees == 270) {
                    matrix.preScale(dest.width() / (float)src.width()
                            , dest.height() / (float)src.height() * flipScale);
                } else {
                    matrix.preScale(dest.width() / (float)src.width() * flipScale
                            , dest.height() / (float)src.height());
                }

                canvas.getClipBounds();
                canvas.drawBitmap(image, matrix, paint);
            } else {
                // Caches for other kinds are stretched into dest. Mirroring makes a temporary copy
                // with a negative x scale, which is recycled straight after drawing.
                if (flipped) {
                    Matrix matrix = new Matrix();

                    matrix.preScale(-1.0f, 1.0f);
                    Bitmap flippedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(),image.getHeight() , matrix, false);
                    canvas.drawBitmap(flippedBitmap, src, dest, paint);
                    flippedBitmap.recycle();
                } else {
                    canvas.drawBitmap(image, src, dest, paint);
                }

            }
            return;
        }
        // Reached only when no cached image exists.
        switch (kind) {
            case 1:
                if (text == null) {
                    return;
                }
                if (text.isEmpty()) {
                    return;
                }
                if (lines == null) {
                    lines = TextRenderer.splitLines(text);
                }
                if (fontName == null || fontName.isEmpty()) {
                    drawTextLines(context, canvas, scaledAnchor, bounds);
                } else {
                    drawMrnText(context, canvas, scaledAnchor, bounds);
                }
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 13:
            case 14:
                if (imagePath == "") {
                    break;
                }
                // 画像ファイル名から読み込み(ウィンドウ表示用)
                {
                    Rect bitmapRect = new Rect(bounds.offsetX + scaledAnchor.x
                            , bounds.offsetY + scaledAnchor.y
                            , bounds.offsetX + scaledAnchor.x + bounds.width
                            , bounds.offsetY + scaledAnchor.y + bounds.height);
                    Point2 centerPoint = new Point2(bitmapRect.left + (bitmapRect.width() / 2)
                            , bitmapRect.top + (bitmapRect.height() / 2));
                    Rect destBG = new Rect();
                    destBG.left = centerPoint.x - (int)((bitmapRect.width() * scale) / 2.0f);
                    destBG.top = centerPoint.y - (int)((bitmapRect.height() * scale) / 2.0f);
                    destBG.right = centerPoint.x + (int)((bitmapRect.width() * scale) / 2.0f);
                    destBG.bottom = centerPoint.y + (int)((bitmapRect.height() * scale) / 2.0f);
                    
                    // Kinds 2 and 3 ignore the item's own rectangle and fill the whole screen
                    // bounds, so position, size and scale have no effect on them here.
                    if (kind == 2 || kind == 3) {
                        destBG.left = (int)boundsX;
                        destBG.top = (int)boundsY;
                        destBG.right = (int)(boundsX + boundsWidth);
                        destBG.bottom = (int)(boundsY + boundsHeight);
                    }
                    
                    // The decode target starts at dest's size. When the mapping is not 1:1 and
                    // dest exceeds the bounds on either side, both sides shrink by the same
                    // factor. Example: dest 800x400 in 400x400 bounds gives min(0.5, 1) = 0.5, so
                    // the bitmap is decoded at 400x200 and then stretched back to dest when drawn.
                    int widthRatio = destBG.width();
                    int heightRatio = destBG.height();
                    if (boundsWidth != originWidth ||  boundsHeight != originHeight) {
                        if (widthRatio > boundsWidth || heightRatio > boundsHeight) {
                            float scaleValue = Math.min(boundsWidth / widthRatio, boundsHeight / heightRatio);

							widthRatio *= scaleValue;
							heightRatio *= scaleValue;
                        }
                    }

                    // loadBitmap returns null when either requested side is 0 or the file cannot
                    // be decoded, and the item is then skipped.
                    Bitmap bitmap = loadBitmap(context, imagePath, widthRatio, heightRatio);
                    if (bitmap != null){

                        // 画像ファイル名から読み込み(描画用)
                        Rect src;
                        {
                            Rect srcBG = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            src = srcBG;
                        }

                        paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        // Both the mirrored copy and the decoded bitmap are recycled here, because
                        // a fresh bitmap is decoded on every draw.
                        if (flipped) {
                            Matrix matrix = new Matrix();

                            matrix.preScale(-1.0f, 1.0f);
                            Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight() , matrix, false);
                            canvas.drawBitmap(flippedBitmap, src, destBG, paint);
                            flippedBitmap.recycle();
                        } else {
                            canvas.drawBitmap(bitmap, src, destBG, paint);
                        }
                        bitmap.recycle();
                    }
                }
                break;
            // Uses the same right-angle matrix drawing as the cached-image branch above. The
            // difference is that imagePath is decoded at the fitted size on each call, in RGB_565
            // form.
            case 4:
                if (bounds == null) return;
                if (anchor == null) return;
                if (imagePath == "") {
                    return;
                }
                {
                    // concert bounds to drawable
                    Rect rectDraw = new Rect(bounds.offsetX + scaledAnchor.x
                            , bounds.offsetY + scaledAnchor.y
                            , bounds.offsetX + scaledAnchor.x + bounds.width
                            , bounds.offsetY + scaledAnchor.y + bounds.height);
                    Point2 centerPoint = new Point2(rectDraw.left + (rectDraw.width() / 2)
                            , rectDraw.top + (rectDraw.height() / 2));
                    Rect dest = new Rect();
                    dest.left = centerPoint.x - (int)((rectDraw.width() * scale) / 2.0f);
                    dest.top = centerPoint.y - (int)((rectDraw.height() * scale) / 2.0f);
                    dest.right = centerPoint.x + (int)((rectDraw.width() * scale) / 2.0f);
                    dest.bottom = centerPoint.y + (int)((rectDraw.height() * scale) / 2.0f);

                    int widthRatio = dest.width();
                    int heightRatio = dest.height();
                    if (boundsWidth != originWidth ||  boundsHeight != originHeight) {
                        if (widthRatio > boundsWidth || heightRatio > boundsHeight) {
                            float scaleValue = Math.min(boundsWidth / widthRatio, boundsHeight / heightRatio);

                            widthRatio *= scaleValue;
                            heightRatio *= scaleValue;
                        }
                    }

                    Bitmap bitmapOriginal = loadBitmapScaled(context, imagePath, widthRatio, heightRatio, false);
                    if (bitmapOriginal == null) return;

                    Rect src = new Rect(0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight());
                    int offsetX = dest.left;
                    int offsetY = dest.top;

                    Matrix matrix = new Matrix();
                    if (rotationDegrees != 0) {
                        if (rotationDegrees == 90) {
                            src.left = src.right;
                            src.right = src.bottom;
                            src.bottom = src.left;
                            src.left = 0;
                            if (!flipped) offsetX += dest.width();
                            if (flipVertical) offsetY += dest.height();
                        } else if (rotationDegrees == 270) {
                            src.left = src.right;
                            src.right = src.bottom;
                            src.bottom = src.left;
                            src.left = 0;
                            if (flipped) offsetX += dest.width();
                            offsetY += dest.height();
                        }
                    } else {
                        if (flipped) offsetX += dest.width();
                    }

                    // For bounds of exactly 160x240 or 240x160, dest's right edge moves 5 pixels
                    // out. This happens after the translation was computed, so only the scale
                    // factors see the wider dest.
                    if ((boundsWidth == 160 && boundsHeight == 240) || (boundsWidth ==240 && boundsHeight == 160)) {
                        dest.right += 5;
                    }
                    matrix.preTranslate(offsetX, offsetY);
                    matrix.preRotate(rotationDegrees);
                    float flipScale = 1.0f;
                    if (flipped) flipScale = -1.0f;
                    if (rotationDegrees == 90) {
                        if (flipVertical) {
                            matrix.preScale(dest.width() / (float)src.width() * -1.0f
                                    , dest.height() / (float)src.height() * flipScale);
                        } else {
                            matrix.preScale(dest.width() / (float)src.width()
                                    , dest.height() / (float)src.height() * flipScale);
                        }
                    } else if (rotationDegrees == 270) {
                        matrix.preScale(dest.width() / (float)src.width()
                                , dest.height() / (float)src.height() * flipScale);
                    } else {
                        matrix.preScale(dest.width() / (float)src.width() * flipScale
                                , dest.height() / (float)src.height());
                    }

                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(bitmapOriginal, matrix, paint);
                    bitmapOriginal.recycle();

                }
                break;
            // Stroke kinds. The path is rebuilt from points on every draw so that flip and scale
            // can be applied around the outline's own bounds; outline itself only supplies those
            // bounds here.
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (outline != null) {
                    // Shift from the outline's screen position to the item's drawn position: the
                    // item's screen origin minus the screen-converted offsetX and offsetY.
                    float offsetX = bounds.offsetX - bounds.lineCount;
                    float offsetY = bounds.offsetY - bounds.maxLength;
                    float drawOffsetX = bounds.offsetX + bounds.width / 2.0f;
                    float drawOffsetY = bounds.offsetY + bounds.height / 2.0f;
                    Path itemPath = new Path();
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(offsetX, offsetY);
                    if (flipped) {
                        matrix.postScale(-1 * scale, scale, drawOffsetX, drawOffsetY);
                    } else {
                        matrix.postScale(scale, scale, drawOffsetX, drawOffsetY);
                    }
                    // With fewer than two points, itemPath stays an empty Path, so strokePath
                    // draws nothing visible.
                    if (points != null && points.size() > 1) {
                        RectF bounds2 = new RectF();
                        outline.computeBounds(bounds2, true);

                        RecordingPath scaledPath = new RecordingPath();
                        itemPath = scaledPath;
                        boolean bLine = true;

                        // relative to the outline's bounds
                        Point2 curPos = toScreenPoint(points.get(0));
                        curPos.x = (int)(curPos.x - bounds2.left);
                        curPos.y = (int)(curPos.y - bounds2.top);
                        // Each point is scaled about the centre of the outline's bounds and, when
                        // flipped, mirrored about it. Example with bounds left 100, width 50,
                        // scale 2 and x 120, where the centre is 125: unflipped, 20*2 - 25 + 100 =
                        // 115; flipped, -40 + 25 + 50 + 100 = 135. Both are 10 from the centre, on
                        // opposite sides.
                        if (flipped) {
                            curPos.x = (int)(curPos.x * -1 * scale); //flipped
                            curPos.y = (int)(curPos.y * 		 scale);
                            if (scale != 1.0f) {
                                curPos.x = (int) (curPos.x + (bounds2.width() * scale - bounds2.width()) / 2.0f);
                                curPos.y = (int) (curPos.y - (bounds2.height() * scale - bounds2.height()) / 2.0f);
                            }
                            curPos.x = (int)(curPos.x + bounds2.width()); //flipped
                        }	else {
                            curPos.x = (int)(curPos.x * 	  scale);
                            curPos.y = (int)(curPos.y * 		 scale);
                            if (scale != 1.0f) {
                                curPos.x = (int) (curPos.x - (bounds2.width() * scale - bounds2.width()) / 2.0f);
                                curPos.y = (int) (curPos.y - (bounds2.height() * scale - bounds2.height()) / 2.0f);
                            }
                        }
                        curPos.x = (int)(curPos.x + bounds2.left);
                        curPos.y = (int)(curPos.y + bounds2.top);
                        curPos.x = (int)(curPos.x + offsetX);
                        curPos.y = (int)(curPos.y + offsetY);
                        // Point 0 always opens the path with moveTo and is not tested against the
                        // hidden sentinel; only the later points are.
                        scaledPath.moveTo(curPos.x, curPos.y);
                        for (int n = 1; n < points.size(); n++) {
                            // a hidden point breaks the stroke
                            if (isDefaultPoint(points.get(n))) {
                                bLine = false;
                                continue;
                            }
                            Point2 curPos2 = toScreenPoint(points.get(n));
                            curPos2.x = (int)(curPos2.x - bounds2.left);
                            curPos2.y = (int)(curPos2.y - bounds2.top);
                            if (flipped) {
                                curPos2.x = (int)(curPos2.x * -1 * scale); //flipped
                                curPos2.y = (int)(curPos2.y * 		 scale);
                                if (scale != 1.0f) {
                                    curPos2.x = (int) (curPos2.x + (bounds2.width() * scale - bounds2.width()) / 2.0f);
                                    curPos2.y = (int) (curPos2.y - (bounds2.height() * scale - bounds2.height()) / 2.0f);
                                }
                                curPos2.x = (int)(curPos2.x + bounds2.width()); //flipped
                            }	else {
                                curPos2.x = (int)(curPos2.x * 	  scale);
                                curPos2.y = (int)(curPos2.y * 		 scale);
                                if (scale != 1.0f) {
                                    curPos2.x = (int) (curPos2.x - (bounds2.width() * scale - bounds2.width()) / 2.0f);
                                    curPos2.y = (int) (curPos2.y - (bounds2.height() * scale - bounds2.height()) / 2.0f);
                                }
                            }
                            curPos2.x = (int)(curPos2.x + bounds2.left);
                            curPos2.y = (int)(curPos2.y + bounds2.top);
                            curPos2.x = (int)(curPos2.x + offsetX);
                            curPos2.y = (int)(curPos2.y + offsetY);
                            // Consecutive hidden points collapse into a single gap, because bLine
                            // stays false until the next visible point moves there and sets it
                            // back.
                            if (bLine) {
                                scaledPath.lineTo(curPos2.x, curPos2.y);
                            } else {
                                bLine = true;
                                scaledPath.moveTo(curPos2.x, curPos2.y);
                            }
                        }
                    }
                    // The stroke weight is the screen font size times scale, so scaling an item
                    // also thickens its line.
                    strokePath(canvas, itemPath, color, bounds.scale * scale, kind);
                    itemPath.reset();
                }
                break;
            // Tiles are stamped into an item-sized offscreen bitmap first; that bitmap is then
            // scaled about the item's centre and mirrored as a whole. bounds.width and
            // bounds.height must be positive, since createBitmap rejects zero sizes.
            case 12:
                if (points != null) {
                    // draw tiles
                    Bitmap bitmapOriginal = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_8888);
                    Canvas canvasOriginal = new Canvas(bitmapOriginal);
                    // Resetting to startFrame makes every redraw lay the same frame sequence along
                    // the points.
                    frameIndex = startFrame;
                    for (int index = 0; index < points.size(); index++) {
                        Point2 pos = new Point2(toScreenPoint(points.get(index)));
                        // Subtracting the screen-converted offset moves each tile into the
                        // offscreen bitmap's coordinates.
                        pos.x -= bounds.lineCount;
                        pos.y -= bounds.maxLength;
                        frameIndex = drawTileFrame(canvasOriginal, context, pos, tileSet, frameIndex, bounds.scale);
                    }
                    // extended and translate rect
                    Rect src = new Rect(0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight());
                    Rect rectDraw = new Rect(bounds.offsetX
                            , bounds.offsetY
                            , bounds.offsetX + bounds.width
                            , bounds.offsetY + bounds.height);
                    Point2 centerPoint = new Point2(rectDraw.left + (rectDraw.width() / 2)
                            , rectDraw.top + (rectDraw.height() / 2));
                    Rect dest = new Rect();
                    dest.left = centerPoint.x - (int)((rectDraw.width() * scale) / 2.0f);
                    dest.top = centerPoint.y - (int)((rectDraw.height() * scale) / 2.0f);
                    dest.right = centerPoint.x + (int)((rectDraw.width() * scale) / 2.0f);
                    dest.bottom = centerPoint.y + (int)((rectDraw.height() * scale) / 2.0f);
                    // draw
                    Paint paint2 = new Paint();
                    if (flipped) {
                        int w = bitmapOriginal.getWidth();
                        int h = bitmapOriginal.getHeight();

                        Matrix matrix = new Matrix();

                        matrix.preScale(-1.0f, 1.0f);
                        Bitmap flippedBitmap = Bitmap.createBitmap(bitmapOriginal, 0, 0, w, h , matrix, false);
                        canvas.drawBitmap(flippedBitmap, src, dest, paint2);
                        flippedBitmap.recycle();
                    } else {
                        canvas.drawBitmap(bitmapOriginal, src, dest, paint2);
                    }
                    bitmapOriginal.recycle();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Inverse of toScreenX: originX + (screenValue - boundsX) * originWidth / boundsWidth. With
     * the mapping from toScreenX's example, screen 210 gives 0 + 200 * 0.5 = 100.
     */
    public float toDesignX(float screenValue) {
        float scale = originWidth / boundsWidth;
        float offset = boundsX * scale;
        return originX - offset + screenValue * scale;
    }
    /**
     * Draws the lines with Canvas text calls. The text box is the item's screen rectangle scaled
     * about its centre, and the font size is the screen font size times scale. Orientation 1
     * places each character in its own cell down a column, with columns running right to left.
     * Other values draw whole lines left-aligned from the box's top.
     */
    public void drawTextLines(Context context, Canvas canvas, Point2 padding, TextBounds bounds) {

        float fontSize = bounds.scale * scale;

        Rect bitmapRect = new Rect(bounds.offsetX + padding.x
                , bounds.offsetY + padding.y
                , bounds.offsetX + padding.x + bounds.width
                , bounds.offsetY + padding.y + bounds.height);
        Point2 centerPoint = new Point2(bitmapRect.left + (bitmapRect.width() / 2)
                , bitmapRect.top + (bitmapRect.height() / 2));
        Rect destBG = new Rect();
        destBG.left = centerPoint.x - (int)((bitmapRect.width() * scale) / 2.0f);
        destBG.top = centerPoint.y - (int)((bitmapRect.height() * scale) / 2.0f);
        destBG.right = centerPoint.x + (int)((bitmapRect.width() * scale) / 2.0f);
        destBG.bottom = centerPoint.y + (int)((bitmapRect.height() * scale) / 2.0f);
        if (orientation == 1) {

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(fontSize);

            Paint.FontMetrics fm = paint.getFontMetrics();

            // h is the font's line spacing and serves as the height of one character cell; w adds
            // a 6 * scale gap between columns. The first column sits h + 3 * scale left of the
            // box's right edge. With h 20 and scale 1, the columns start at right - 23, right - 49
            // and right - 75.
            float h = paint.getFontSpacing();
            float w = h + 6.0f * scale;
            float x = destBG.right;
            float y = destBG.top + h;
            // Both helpers divide by 16, so a spacing of 32 gives a decoration offset of 2 pixels.
            float atTextUnitSizeInv = fromTextUnits(h);
            float atTextUnitSize = toTextUnits(h);

            float xPos = x - (h + 6.0f * scale / 2.0f);
            for (int lineCount = 0; lineCount < lines.size(); lineCount++) {
                String string = lines.get(lineCount);
                // Splits the line into one-character strings by UTF-16 code unit, so a surrogate
                // pair becomes two entries.
                String moji[] = new String[string.length()];
                {
                    int index = 0;
                    int count = 0;
                    while (index < string.length()) {
                        moji[count++] = string.substring(index, index + 1);
                        index++;
                    }
                }
                text.toCharArray();
                int tateLen = string.length();
                // runs of one or two digits are set upright inside the vertical line
                boolean bTateChuuYoko = false;
                boolean bFind1 = false;
                boolean bFind2 = false;
                int cnt = 0;
                // bTateChuuYoko marks that the current digit is drawn upright. bFind1 marks the
                // first digit of a pair or a lone digit, and bFind2 marks a lone digit. For the
                // second digit of a pair, bCheck is false, so that digit inherits the pair state
                // instead of being tested again.
                while (cnt < tateLen) {
                    boolean bCheck;
                    if (bTateChuuYoko) {
                        if (!bFind1) {
                            bCheck = true;
                            bTateChuuYoko = false;
                        } else if (!bFind2) {
                            bCheck = false;
                            bFind1 = false;
                        } else {
                            bTateChuuYoko = false;
                            bFind1 = false;
                            bFind2 = false;
                            bCheck = true;
                        }
                    } else {
                        bCheck = true;
                    }
                    if (bCheck) {

                        // A digit starts a run only if the run is exactly one or two digits long
                        // and the previous character is not a digit. In 123 every test fails, so
                        // all three digits fall back to the normal one-per-cell drawing.
                        if (isDigit(moji[cnt].charAt(0))) {
                            if ((cnt + 1) < tateLen && isDigit(moji[cnt + 1].charAt(0))) {
                                if ((cnt + 2) >= tateLen || !isDigit(moji[cnt + 2].charAt(0))) {
                                    bTateChuuYoko = true;
                                    bFind1 = true;
                                }
                            } else {
                                bTateChuuYoko = true;
                                bFind1 = true;
                                bFind2 = true;
                            }
                        }
                        if (bTateChuuYoko && (cnt - 1) >= 0) {
                            if (isDigit(moji[cnt - 1].charAt(0))) {
                                bFind1 = false;
                                bFind2 = false;
                                bTateChuuYoko = false;
                            }
                        }
                    }

                    // Characters that have a GlyphSpacing entry get adjusted placement, but digits
                    // in a run bypass it. Entry offsets are multiplied by h, so they are measured
                    // in character cells.
                    GlyphSpacing entry = GlyphSpacing.findEntry(moji[cnt]);
                    if (entry != null && !bTateChuuYoko) {
                        if (entry.rotation == 0.0f) {
                            float drawPosX = xPos + (entry.offsetX * h);
                            float drawPosY = y + entry.offsetY * h;
                            drawTextSimple(canvas, moji[cnt], drawPosX, drawPosY, paint, atTextUnitSizeInv, atTextUnitSize);
                        } else if (entry.rotation == 90.0f) {
                            // For a 90-degree entry, the canvas is turned about the cell's
                            // baseline point. The position is then taken in the rotated frame,
                            // shifted by the font's top and bottom metrics plus the entry offsets.
                            canvas.save();
                            canvas.rotate(entry.rotation, xPos, y);
                            float drawPosX = xPos + fm.top + (entry.offsetY * h);
                            float drawPosY = y - fm.bottom + ((entry.offsetX * h));
                            drawTextWithOffset(canvas, moji[cnt], drawPosX, drawPosY, paint, atTextUnitSizeInv, atTextUnitSize, entry.rotation);
                            canvas.restore();
                        } else {
                            canvas.save();
                            canvas.rotate(entry.rotation, xPos, y);
                            float drawPosX = xPos + fm.top;
                            float drawPosY = y - fm.bottom;
                            drawTextSimple(canvas, moji[cnt], drawPosX, drawPosY, paint,  atTextUnitSizeInv, atTextUnitSize);
                            canvas.restore();
                        }
                    } else {
                        float posX = xPos;
                        float posY = y;
                        // Placement for digit runs. The first digit of a pair stays at the cell
                        // position; the second is drawn h/2 to its right and one row up, which
                        // puts it back on the first digit's row. A lone digit moves h/4 to the
                        // right. Example for a12b: 1 is drawn at (xPos, y) and 2 at (xPos + h/2,
                        // y).
                        if (bTateChuuYoko) {
                            if (!bFind1) {
                                posX = xPos + h / 2.0f;
                                posY = y - h;
                            } else if (bFind2) {
                                posX = xPos + h / 4.0f;
                            }
                        }
                        float drawPosX = posX;
                        float drawPosY = posY;
                        drawTextSimple(canvas, moji[cnt], drawPosX, drawPosY, paint, atTextUnitSizeInv, atTextUnitSize);
                        // Cancels the row advance below, so a two-digit pair occupies a single
                        // cell.
                        if (bTateChuuYoko && !bFind1) {
                            y -= h;
                        }
                    }
                    y += h;
                    cnt++;
                }
                // Moves to the next column to the left and starts again at the first row.
                xPos -= w;
                y = destBG.top + h;
            }
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(fontSize);

            // h is ascent plus descent, and lines are 1.3 * h apart. With h 20, the baselines sit
            // at top + ascent, then 26 and 52 pixels lower.
            float h = Math.abs(paint.ascent()) + Math.abs(paint.descent());
            float x = destBG.left;
            float y = destBG.top;
            float vSiz = paint.getFontSpacing();

            float atTextUnitSizeInv = fromTextUnits(vSiz);
            float atTextUnitSize = toTextUnits(vSiz);
            for (int lineCount = 0; lineCount < lines.size(); lineCount++) {
                String string = lines.get(lineCount);
                float drawPosX = x;
                float drawPosY = y + Math.abs(paint.ascent()) + (h * lineCount) + 0.3f * h * lineCount;
                drawTextSimple(canvas, string, drawPosX, drawPosY, paint, atTextUnitSizeInv, atTextUnitSize);
            }
        }
    }

    static float toTextUnits(float original) {
        float result = original / 16.0f;
        return result;
    }

    static float fromTextUnits(float target) {
        float result = target / 16.0f;
        return result;
    }

    /**
     * Accepts ASCII digits only, so full-width digits do not start a run.
     */
    public static boolean isDigit(char chr) {
        return '0' <= chr && chr <= '9';
    }
    /**
     * Draws without glyph rotation, so textMode 1 places its offset copy down and to the right.
     */
    public void drawTextSimple(Canvas canvas, String line, float drawPosX, float drawPosY, Paint paint, float atTextUnitSizeInv, float atTextUnitSize) {
        drawTextWithOffset(canvas, line, drawPosX, drawPosY, paint, atTextUnitSizeInv, atTextUnitSize, 0.0f);
    }

    /**
     * Draws each line through MrnDrawString into its own strip of the text box. The context must
     * be an Activity, because it is cast to read the display's dpi for setFontSize. If openFont
     * fails, the error is logged and drawing continues.
     */
    public void drawMrnText(Context context, Canvas canvas, Point2 padding, TextBounds bounds) {
        MrnDrawString mrnString = new MrnDrawString();

        mrnString.setFontId(0);
        // bounding box
        Offset margin = new Offset(0, 0);
        mrnString.setMargin(margin);
        mrnString.setWrapText(true);
        if (!mrnString.openFont(fontName)) {
            Log.e("NDKSample3", "error MrnString.Initialize() fontname = " + fontName);
        }
        mrnString.setTextSize((int)(bounds.scale * scale));
        float textSize = bounds.scale * scale;

        DisplayMetrics metrics = new DisplayMetrics();
        android.view.Display display = ((Activity) context).
                getWindowManager().
                getDefaultDisplay();
        display.getMetrics(metrics);
        mrnString.setFontSize((int)textSize, (int)metrics.xdpi, (int)metrics.ydpi);
        mrnString.setColor(color);
        mrnString.setBackColor(Color.TRANSPARENT);
        mrnString.applyColor();
        mrnString.setBoldOutline(false);
        mrnString.setItalicOutline(false);
        mrnString.applyOutlineStyle();
        mrnString.setBorderStyle(textMode);

        mrnString.setHoriValid(true);
        if (orientation == 1) {
            mrnString.setVertical(true);      // true:縦書き
        } else {
            mrnString.setVertical(false);
        }

        // bounding box
        Rect bounds2 = new Rect(bounds.offsetX + padding.x
                , bounds.offsetY + padding.y
                , bounds.offsetX + padding.x + bounds.width
                , bounds.offsetY + padding.y + bounds.height);
        Point2 centerPoint = new Point2(bounds2.left + (bounds2.width() / 2)
                , bounds2.top + (bounds2.height() / 2));
        Rect dest = new Rect();
        // The box is the scaled item rectangle grown by 2 pixels on every side.
        dest.left = centerPoint.x - (int)((bounds2.width() * scale) / 2.0f) - 2;
        dest.top = centerPoint.y - (int)((bounds2.height() * scale) / 2.0f) - 2;
        dest.right = centerPoint.x + (int)((bounds2.width() * scale) / 2.0f) + 2;
        dest.bottom = centerPoint.y + (int)((bounds2.height() * scale) / 2.0f) + 2;

        // Each line gets the same-sized box, shifted by the box size divided by the line count:
        // leftward for vertical text and downward otherwise. With a 300-pixel-wide box and 3
        // lines, the vertical lines start at offsets 0, -100 and -200.
        for (int lineCount = 0; lineCount < lines.size(); lineCount++) {
            String string = lines.get(lineCount);
            mrnString.setText(string);
            mrnString.setBounds(dest);
            mrnString.draw(canvas);
            if (orientation == 1) {
                dest.offset(-(dest.width() / lines.size()), 0);
            } else {
                dest.offset(0, dest.height() / lines.size());
            }
        }
        // Releases the MrnDrawString after the last line; a new one is created on each call.
        mrnString.release();
    }

    /**
     * Picks the background colour and offset from textMode, then leaves the drawing to
     * drawTextStyled. Mode 1 takes its offset from atTextUnitSizeInv and mode 2 from
     * atTextUnitSize. Other modes draw plain text with no offset.
     */
    public void drawTextWithOffset(Canvas canvas, String line, float drawPosX, float drawPosY, Paint paint, float atTextUnitSizeInv, float atTextUnitSize, float textRotation) {
        int textColor = color;
        int bkColor;
        float offset;

        switch (textMode) {
            case 1:
                bkColor = outlineColor;
                offset = atTextUnitSizeInv;
                break;
            case 2:
                bkColor = shadowColor;
                offset = atTextUnitSize;
                break;
            default:
                bkColor = Color.TRANSPARENT;
                offset = 0.0f;
                break;
        }

        drawTextStyled(canvas, line, drawPosX, drawPosY, paint, textMode, offset, textColor, bkColor, textRotation);

    }

    /**
     * Draws the decoration, if any, and then the text itself. Each decorated branch restores the
     * paint's colour to textColor, and the stroke branch of mode 2 also restores the FILL style,
     * so the final drawText uses the plain look.
     */
    static void drawTextStyled(Canvas canvas, String line, float drawPosX, float drawPosY, Paint paint, int textMode, float atTextUnitSize, int textColor, int bkColor, float textRotation) {
        switch (textMode) {
            case 1:                     // offset copy behind the text
                paint.setColor(bkColor);
                // Under a 90-degree canvas rotation, a local offset of (+d, -d) maps to (+d, +d)
                // on screen, so the copy still sits down and to the right.
                if (textRotation == 90.0f) {
                    canvas.drawText(line, drawPosX + atTextUnitSize, drawPosY - atTextUnitSize, paint);
                } else {
                    canvas.drawText(line, drawPosX + atTextUnitSize, drawPosY + atTextUnitSize, paint);
                }
                paint.setColor(textColor);
                break;
            case 2:                     // border around the text

                // Text of size 100 or less, or a canvas with density 0, gets a round-joined stroke
                // of half the offset as its border. Larger text on a canvas that has a density
                // uses the stamping branch below.
                if (canvas.getDensity() == 0 || paint.getTextSize() <= 100.0f) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(bkColor);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeWidth(atTextUnitSize / 2.0f);
                    canvas.drawText(line, drawPosX, drawPosY, paint);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(textColor);
                } else {
                    // stamp the text at every offset inside a disc
                    paint.setColor(bkColor);
                    // The disc mask is 2 * extent + 1 pixels square, where extent is a quarter of
                    // the offset. Example with offset 8: extent is 2, the mask is 5x5, and offsets
                    // -2 to 1 are tried on each axis.
                    float extent = atTextUnitSize / 4.0f;
                    int size = (int) (extent * 2.0f) + 1;
                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
                    if (bitmap != null) {
                        Canvas mCanvas = new Canvas(bitmap);
                        mCanvas.drawColor(Color.WHITE);
                        Paint mPaint = new Paint();
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setColor(Color.BLACK);
                        mCanvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bitmap.getWidth() / 2.0f, mPaint);
                        int x = (int) (-1.0f * extent);
                        for (int xCnt = 0; x < extent; xCnt++, x++) {
                            int y = (int) (-1.0f * extent);
                            for (int yCnt = 0; y < extent; yCnt++, y++) {
                                // Mask pixels outside the disc are white, so a blue channel of
                                // exactly 0 means the offset lies inside it. Anti-aliased edge
                                // pixels are skipped.
                                if (Color.blue(bitmap.getPixel(xCnt, yCnt)) == 0) {
                                    canvas.drawText(line, (x + drawPosX), (y + drawPosY), paint);
                                }
                            }
                        }
                        bitmap.recycle();
                    }

                    paint.setColor(textColor);
                }
                break;
        }
        canvas.drawText(line, drawPosX, drawPosY, paint);
    }

    /**
     * Vertical counterpart of toDesignX.
     */
    public float toDesignY(float screenValue) {
        float scale = originHeight / boundsHeight;
        float offset = boundsY * scale;
        return originY - offset + screenValue * scale;
    }
    
    /**
     * Converts a pixel width to design units without any offset.
     */
    public float toDesignWidth(float screenValue) {
        return screenValue * (originWidth / boundsWidth);
    }
    
    public float toDesignHeight(float screenValue) {
        return screenValue * (originHeight / boundsHeight);
    }
    
    /**
     * Maps a design point to screen pixels, truncating both coordinates. The hidden sentinel is
     * returned unconverted as the same object, so isDefaultPoint still recognises it afterwards.
     */
    public Point2 toScreenPoint(Point2 designValue) {
        if (isDefaultPoint(designValue)) {
            return designValue;
        }
        float scaleX = boundsWidth / originWidth;
        float scaleY = boundsHeight / originHeight;
        float offsetX = originX * scaleX;
        float offsetY = originY * scaleY;
        return new Point2((int)(boundsX - offsetX + designValue.x * scaleX)
                , (int)(boundsY - offsetY + designValue.y * scaleY));
    }
    /**
     * Keeps the current design rectangle, truncated to int, and replaces only the screen
     * rectangle; setBounds then rebuilds outline.
     */
    public void updateBounds(Rect bounds) {
        setBounds(new Rect((int)originX
                        , (int)originY
                        , (int)(originX + originWidth)
                        , (int)(originY + originHeight)
                )
                ,bounds
                );
    }
    /**
     * Sets both rectangles and, when there are at least two points, rebuilds outline from them in
     * screen coordinates. The outline depends on the bounds, and drawing and loadCachedImage only
     * read it, so it is rebuilt here. With fewer than two points, any earlier outline is kept
     * unchanged.
     */
    public void setBounds(Rect origin, Rect bounds) {
        originX = (float)origin.left;
        originY = (float)origin.top;
        originWidth = (float)origin.width();
        originHeight = (float)origin.height();
        boundsX = (float)bounds.left;
        boundsY = (float)bounds.top;
        boundsWidth = (float)bounds.width();
        boundsHeight = (float)bounds.height();
        if (points != null && points.size() > 1) {
            if (outline != null) {
                outline.reset();
                outline = null;
            }
            outline = new RecordingPath();
            boolean bLine = true;
            Point2 pos = toScreenPoint(points.get(0));
            outline.moveTo(pos.x, pos.y);
            // Hidden points split the outline into separate subpaths, in the same way drawContent
            // handles strokes.
            for (int i = 1; i < points.size(); i++) {
                if (isDefaultPoint(points.get(i))) {
                    bLine = false;
                    continue;
                }
                Point2 pos2 = toScreenPoint(points.get(i));
                if (bLine == true) {
                    outline.lineTo(pos2.x, pos2.y);
                } else {
                    bLine = true;
                    outline.moveTo(pos2.x, pos2.y);
                }
            }
        }
    }
    
    /**
     * Compares by value against StorageUtils.hiddenPosition.
     */
    public boolean isDefaultPoint(Point2 pos) {
        if (pos.x	== StorageUtils.hiddenPosition.x && pos.y == StorageUtils.hiddenPosition.y) {
            return true;
        }
        return false;
    }
    /**
     * Strokes the path in one of several styles selected by kind, all with round caps and joins.
     * paint is the base stroke in color, and paint2 is a white stroke at 0.7 of the weight that
     * serves as an inner core. With weight 10 the core is 7 pixels wide.
     */
    static void strokePath(Canvas canvas, Path path, int color, float strokeWeight, int kind) {

        // Weights below 2 pixels are raised to 2, so a weight of 0.5 draws as 2.
        if (strokeWeight < 2.0f) {
            strokeWeight = 2.0f;
        }
        Paint paint;
        Paint paint2;
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWeight);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        double weight = strokeWeight;
        float insideWeight = (float) (0.7 * weight);
        paint2.setStrokeWidth(insideWeight);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setStrokeJoin(Paint.Join.ROUND);

        switch (kind) {
            case 7:
            case 15:
            {
                canvas.drawPath(path, paint);
                break;
            }
            // Draws the same stroke with alpha 100 out of 255, about 39 percent opacity.
            case 8:
            {
                int oldColor = paint.getColor();
                paint.setColor(Color.argb(100
                        , Color.red(color)
                        , Color.green(color)
                        , Color.blue(color)));
                canvas.drawPath(path, paint);
                paint.setColor(oldColor);
                break;
            }
            // A coloured stroke with a white centre line, which leaves 0.15 of the weight in
            // colour on each side.
            case 9:
            {
                canvas.drawPath(path, paint);
                canvas.drawPath(path, paint2);
                break;
            }
            // Like kind 9, but the coloured stroke is blurred with a radius of half the weight.
            case 10:
            {
                MaskFilter oldFilter = paint.getMaskFilter();
                paint.setMaskFilter(new BlurMaskFilter(strokeWeight/2.0f, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(path, paint);
                canvas.drawPath(path, paint2);
                paint.setMaskFilter(oldFilter);
                break;
            }
            // Four concentric strokes: black at full weight, white at 0.85, color at 0.7 and white
            // at 0.55. A final color stroke at 0.55 is shifted by (weight - 0.55 * weight) / 10 on
            // both axes, which is 0.45 pixels with weight 10. path.offset moves the caller's path
            // in place, and the callers reset it straight afterwards.
            case 11:
            {
                Paint paint3 = new Paint();
                paint3.setColor(Color.BLACK);
                paint3.setStrokeWidth(strokeWeight);
                paint3.setAntiAlias(true);
                paint3.setStyle(Paint.Style.STROKE);
                paint3.setStrokeCap(Paint.Cap.ROUND);
                paint3.setStrokeJoin(Paint.Join.ROUND);
                canvas.drawPath(path, paint3);
                paint3.setColor(Color.WHITE);
                paint3.setStrokeWidth((float) (0.85 * weight));
                canvas.drawPath(path, paint3);
                paint3.setColor(color);
                paint3.setStrokeWidth(insideWeight);
                canvas.drawPath(path, paint3);
                paint3.setColor(Color.WHITE);
                paint3.setStrokeWidth((float) (weight * 0.55));
                canvas.drawPath(path, paint3);
                path.offset((strokeWeight - paint3.getStrokeWidth()) / 10.0f
                        , (strokeWeight - paint3.getStrokeWidth()) / 10.0f);
                paint3.setColor(color);
                canvas.drawPath(path, paint3);
                break;
            }
            default:
                break;
        }

    }
    // width and height of 0 take the image's own size
    public void loadImage(Context context, String imagePath, int x, int y, int width, int height) {
        // Sets the path, screen position and size in one step. The path is looked up as a drawable
        // name first and is used as a file path only when no drawable has that name. With
        // inJustDecodeBounds, only the dimensions are read into the options. resourceId is updated
        // only on this branch.
        this.imagePath = imagePath;
        setPositionFromScreen(x, y);
        if (width == 0 && height == 0) {
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inJustDecodeBounds = true;
            
            resourceId = context.getResources().getIdentifier(imagePath, "drawable", context.getPackageName());
            if (resourceId != 0) {
                BitmapFactory.decodeResource(context.getResources()
                        , resourceId
                        , imageOptions);
            } else {
                BitmapFactory.decodeFile(this.imagePath, imageOptions);
            }
            setScreenSize(imageOptions.outWidth, imageOptions.outHeight);
        } else {
            setScreenSize(width, height);
        }
    }

    /**
     * Tests a screen point against the item's design rectangle scaled about its centre, edges
     * included; rotation and flipping are not taken into account. Example: posX 100, width 40 and
     * scale 2 give a hit range of 80 to 160 in design x.
     */
    public boolean hitTest(int x, int y) {
        int tempX = x;
        int tempY = y;
        tempX = (int)toDesignX(x);
        tempY = (int)toDesignY(y);

        // concert bounds to drawable
        Rect rectDraw = new Rect(posX
                , posY
                , posX + itemWidth
                , posY + itemHeight);
        Point2 centerPoint = new Point2(rectDraw.left + (rectDraw.width() / 2)
                , rectDraw.top + (rectDraw.height() / 2));
        Rect destBG = new Rect();
        destBG.left = centerPoint.x - (int)((rectDraw.width() * scale) / 2.0f);
        destBG.top = centerPoint.y - (int)((rectDraw.height() * scale) / 2.0f);
        destBG.right = centerPoint.x + (int)((rectDraw.width() * scale) / 2.0f);
        destBG.bottom = centerPoint.y + (int)((rectDraw.height() * scale) / 2.0f);

        if (destBG.left <= tempX && tempX <= destBG.right
                && destBG.top <= tempY && tempY <= destBG.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Changing kind leaves an existing cache in place, and drawContent paints the cache first
     * while image is set.
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Acts only when the state changes. false recycles and drops the cache. true builds it through
     * loadCachedImage, which can still leave image null for kinds it does not cache.
     */
    public void setLoaded(boolean loaded, Context context) {
        if (this.loaded != loaded) {
            this.loaded = loaded;
            if (this.loaded == false) {
                if (image != null) {
                    image.recycle();
                    image = null;
                }
            } else {
                loadCachedImage(context);
            }
        }
    }
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
    /**
     * Full-colour variant of loadBitmapScaled: ARGB_8888, which keeps transparency.
     */
    public static Bitmap loadBitmap(Context context, String path, int widthRatio, int heightRatio) {
        return loadBitmapScaled(context, path, widthRatio, heightRatio, true);
    }

    /**
     * Decodes a picture, named as a drawable or given as a file path, and redraws it into a new
     * bitmap fitted inside widthRatio by heightRatio with its aspect kept. The first decode reads
     * only the dimensions and the second reads the pixels. original selects ARGB_8888; otherwise
     * both the decode and the result use RGB_565. Returns null for non-positive sizes or a failed
     * decode.
     */
    public static Bitmap loadBitmapScaled(Context context, String path, int widthRatio, int heightRatio, boolean original) {
        Bitmap bitmap = null;
        if (widthRatio > 0 && heightRatio > 0) {
            // 画像ファイル名から読み込み(ウィンドウ表示用)
            int res = context.getResources().getIdentifier(path, "drawable", context.getPackageName());

            BitmapFactory.Options bOption0 = new BitmapFactory.Options();
            bOption0.inPurgeable = true;

            bOption0.inJustDecodeBounds = true;
            if (res != 0) {
                BitmapFactory.decodeResource(context.getResources(), res, bOption0);
            } else {
                BitmapFactory.decodeFile(path, bOption0);
            }
            Offset maxSize = StorageUtils.defaultSize;
            // The sample size halves each side when the picture has more than five times the
            // pixels of StorageUtils.defaultSize. Example: with a default size of 480x800 the
            // threshold is 1,920,000 pixels, so a 2000x1500 picture is decoded at 1000x750.
            if (bOption0.outWidth * bOption0.outHeight > (maxSize.dx * maxSize.dy * 5)) {
                bOption0.inSampleSize = 2;
            }
            if (!original) {
                bOption0.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bOption0.inJustDecodeBounds = false;
            Bitmap bitmap0;
            if (res != 0) {
                bitmap0 = BitmapFactory.decodeResource(context.getResources(), res, bOption0);
            } else {
               bitmap0 = BitmapFactory.decodeFile(path, bOption0);
            }
            if (bitmap0 != null) {
                Rect rectDrawable0 = new Rect(0, 0, bitmap0.getWidth(), bitmap0.getHeight());
                RectF rect = new RectF(0.0f, 0.0f, widthRatio, heightRatio);
                // fitRect centres its result in the box, so the left and top are then reset to 0
                // to size the output bitmap. Example: a 1000x500 picture in a 300x300 box fits as
                // 300x150, first at top 75 and then moved to the origin.
                rect = fitRect(rect, bitmap0.getWidth(), bitmap0.getHeight());
                if (rect.width() > 0.0f || rect.height() > 0.0f) {

                    rect.right = rect.width();
                    rect.left = 0.0f;
                    rect.bottom = rect.height();
                    rect.top = 0.0f;
                    if (original) {
                        bitmap = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
                    } else {
                        bitmap = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.RGB_565);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(bitmap0, rectDrawable0, rect, paint);
                }
                // The intermediate decode is recycled whether or not an output bitmap was made.
                bitmap0.recycle();
            }
        }
        return bitmap;
    }
    /**
     * Returns the largest rectangle with width:height proportions centred in inRatio, scaling up
     * as well as down. Example: width 100 and height 50 in a 300x300 box give ratio min(3, 6) = 3
     * and the rectangle 0,75 to 300,225.
     */
    public static RectF fitRect(RectF inRatio, float width, float height) {
        float ratio = Math.min(inRatio.width() / (float)width
                , inRatio.height() / (float)height);
        float x = inRatio.left + (inRatio.width() / 2);
        float y = inRatio.top + (inRatio.height() / 2);
        return new RectF(x - ((width * ratio) / 2)
                , y - ((height * ratio) / 2)
                , x + ((width * ratio) / 2)
                , y + ((height * ratio) / 2)
        );
    }
    /**
     * Renders the item alone into a new width by height bitmap on a light background, centred and
     * fitted. rotation and scale are forced to 0 and 1 for the duration and restored before
     * returning.
     */
    public Bitmap renderToBitmap(Context context, int width, int height) {

        float oldRotation = rotation;
        float oldScale = scale;

        rotation = 0.0f;
        scale = 1.0f;
        Bitmap displayBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas displayCanvas = new Canvas(displayBmp);

        switch (kind) {
            case 1:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            {
                float x = boundsX;
                float y = boundsY;
                float w = boundsWidth;
                float h = boundsHeight;
                int px = posX;
                int py = posY;
                // The ratio that fits the item's screen size into the output. Example: an item
                // drawn at 200x100 into a 100x100 bitmap gives min(0.5, 1) = 0.5, so the screen
                // bounds are halved and the item draws at 100x50.
                float widthRatio = (float)width / toScreenWidth(itemWidth);
                float heightRatio = (float)height / toScreenHeight(itemHeight);
                float ratio = Math.min(widthRatio, heightRatio);
                // Temporarily moves the mapping to a screen rectangle at 0,0 scaled by ratio and
                // centres the item in the output. The saved bounds and design position are
                // restored afterwards, and each updateBounds call also rebuilds outline for its
                // bounds.
                updateBounds(new Rect(0, 00, (int)(boundsWidth * ratio), (int)(boundsHeight * ratio)));
                setPositionFromScreen((int)(width / 2.0f - (toScreenWidth(itemWidth)/2.0f)), (int)(height / 2.0f - (toScreenWidth(itemHeight)/2.0f)));
                int bgColor = Color.rgb(240, 230, 230);
                displayCanvas.drawColor(bgColor);
                draw(context, displayCanvas);
                updateBounds(new Rect((int)x, (int)y, (int)(x + w), (int)(y +h)));
                setPosition(px, py);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 13:
            case 14:
            {

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);

                Bitmap bitmap = null;
                // Picture kinds skip the coordinate mapping: the file is decoded fitted to the
                // output size and centred with fitRect. Kind 4 uses the RGB_565 decode and is
                // drawn without its right-angle rotation.
                if (kind == 4) {
                    bitmap = loadBitmapScaled(context, imagePath, width, height, false);
                } else {
                    bitmap = loadBitmap(context, imagePath, width, height);
                }

                if (bitmap != null) {
                    // 画像ファイル名から読み込み(描画用)
                    Rect src;
                    {
                        Rect srcBG = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        src = srcBG;
                    }

                    // concert bounds to drawable
                    RectF inRatio = new RectF(0, 0, width, height);
                    RectF rectDraw = fitRect(inRatio, bitmap.getWidth(), bitmap.getHeight());

                    int bgColor = Color.rgb(240, 230, 230);
                    displayCanvas.drawColor(bgColor);

                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    if (flipped) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();


                        Matrix matrix = new Matrix();

                        matrix.preScale(-1.0f, 1.0f);
                        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w , h , matrix, false);
                        displayCanvas.drawBitmap(flippedBitmap, src, rectDraw, paint);
                        flippedBitmap.recycle();
                    } else {
                        displayCanvas.drawBitmap(bitmap, src, rectDraw, paint);
                    }
                    bitmap.recycle();
                }
                break;
            }
        }
        // Restores the values forced at the start, so the item draws as before after this call.
        rotation = oldRotation;
        scale = oldScale;
        return displayBmp;
    }

    /**
     * Pre-renders the item into image so drawContent paints that bitmap instead of running its
     * per-kind branches. It needs non-zero rectangles and does nothing while a cache exists. Only
     * kinds 2 to 12 are cached, so text and kinds 13 and 14 keep drawing live.
     */
    private void loadCachedImage(Context context) {
        if (image != null) return;
        if (originWidth == 0 || originHeight == 0 || boundsWidth == 0 || boundsHeight == 0) {
            return;
        }
        // Packs TextBounds the same way draw does, so the cache reflects the current screen
        // mapping. A later setBounds leaves the cache at the old size until setLoaded(false)
        // followed by setLoaded(true) rebuilds it.
        TextBounds bounds = new TextBounds();
        bounds.offsetX = (int) toScreenX(posX);
        bounds.offsetY = (int) toScreenY(posY);
        bounds.width = (int) toScreenWidth(itemWidth);
        bounds.height = (int) toScreenHeight(itemHeight);
        bounds.lineCount = (int) toScreenX(offsetX);
        bounds.maxLength = (int) toScreenY(offsetY);
        bounds.scale = (int) toScreenWidth(fontSize);

        switch (kind) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:

                        // 画像ファイル名から読み込み(ウィンドウ表示用)
                    if (imagePath == "") {
                        break;
                    }
                    {
                        Rect bitmapRect = new Rect(bounds.offsetX
                                , bounds.offsetY
                                , bounds.offsetX + bounds.width
                                , bounds.offsetY + bounds.height);
                        Point2 centerPoint = new Point2(bitmapRect.left + (bitmapRect.width() / 2)
                                , bitmapRect.top + (bitmapRect.height() / 2));
                        Rect destBG = new Rect();
                        destBG.left = centerPoint.x - (int) ((bitmapRect.width() * scale) / 2.0f);
                        destBG.top = centerPoint.y - (int) ((bitmapRect.height() * scale) / 2.0f);
                        destBG.right = centerPoint.x + (int) ((bitmapRect.width() * scale) / 2.0f);
                        destBG.bottom = centerPoint.y + (int) ((bitmapRect.height() * scale) / 2.0f);

                        // As in drawContent, kinds 2 and 3 size the cache from the whole screen
                        // bounds.
                        if (kind == 2 || kind == 3) {
                            destBG.left = (int) boundsX;
                            destBG.top = (int) boundsY;
                            destBG.right = (int) (boundsX + boundsWidth);
                            destBG.bottom = (int) (boundsY + boundsHeight);
                        }

                        if (image != null) return;
                        int widthRatio = destBG.width();
                        int heightRatio = destBG.height();
                        // Unlike drawContent, this shrink to fit the bounds applies even when the
                        // mapping is 1:1.
                        if (widthRatio > boundsWidth || heightRatio > boundsHeight) {
                            float scaleValue = Math.min(boundsWidth / widthRatio, boundsHeight / heightRatio);

                            widthRatio *= scaleValue;
                            heightRatio *= scaleValue;

                        }

                        if (kind == 4) {
                            image = loadBitmapScaled(context, imagePath, widthRatio, heightRatio, false);
                        } else {
                            image = DisplayItem.loadBitmap(context, imagePath, widthRatio, heightRatio);
                        }
                    }

                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Rasterises the screen-space outline into an item-sized bitmap, shifted so the
                // screen-converted offset becomes the bitmap's origin. Scale is not applied to the
                // weight or the path here; drawContent applies scale and flip when it stretches
                // the cache into dest.
                if (outline != null) {
                    Canvas canvas = null;
                    image = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(image);
                    
                    float offsetX = 0 - bounds.lineCount;
                    float offsetY = 0 - bounds.maxLength;
                    Path itemPath = new Path();
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(offsetX, offsetY);
                    outline.transform(matrix, itemPath);
			        strokePath(canvas, itemPath, color, bounds.scale, kind);
                    itemPath.reset();
                }
                break;

            // Runs the same tile pass as drawContent, drawn straight into the cache without
            // scaling or mirroring; drawContent applies both when it paints the cache.
            case 12:
                if (points != null) {
                    // draw tiles
                    image = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_8888);
                    Canvas canvasOriginal = new Canvas(image);
                    frameIndex = startFrame;
                    for (int index = 0; index < points.size(); index++) {
                        Point2 pos = new Point2(toScreenPoint(points.get(index)));
                        pos.x -= bounds.lineCount;
                        pos.y -= bounds.maxLength;
                        frameIndex = drawTileFrame(canvasOriginal, context, pos, tileSet, frameIndex, bounds.scale);
                    }
                }
                break;
            default:
                break;
        }
    }

}
