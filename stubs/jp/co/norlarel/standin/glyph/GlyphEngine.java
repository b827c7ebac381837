package jp.co.norlarel.standin.glyph;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native glyph library "MrnString" behind jp.co.norlarel.gdi.font.MrnDrawString
 * (FreeType over the app's TrueType fonts). It does the same work with the JDK's font engine:
 * font slots keyed by id, an em size of size * dpi / 254 pixels, per-glyph ink box, advance and
 * left bearing, and the outline as MrnDrawString reads it: points in pixels (y down, origin at the
 * top-left of the em cell) with codes 1 move, 2 line, 3 quadratic (2 points), 4 cubic (3 points).
 * It keeps the characters whose outlines were handed out for drawing (drawnText).
 */
public final class GlyphEngine {

    private static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);

    private static final class Slot {
        Font font;
        Font sized;
        float emPx = 12f;
        boolean vertical = true;
        boolean horiValid = true;
        int color = 0xFF000000;
        int backColor = 0;
        boolean bold;
        boolean italic;
        // the glyph loaded last
        int boundWidth;
        int boundHeight;
        float advance;
        float bearing;
    }

    private static final Map<Integer, Slot> slots = new HashMap<>();
    private static final StringBuilder drawn = new StringBuilder();

    private GlyphEngine() {
    }

    public static synchronized boolean initFreeType(int id) {
        if (!slots.containsKey(id)) slots.put(id, new Slot());
        return true;
    }

    public static synchronized void uninitFreeType(int id) {
        slots.remove(id);
    }

    public static synchronized boolean isLoadedFont(int id) {
        Slot slot = slots.get(id);
        return slot != null && slot.font != null;
    }

    public static synchronized boolean loadFont(int id, String path) {
        Slot slot = slots.get(id);
        if (slot == null || path == null || !new File(path).isFile()) return false;
        try {
            slot.font = Font.createFont(Font.TRUETYPE_FONT, new File(path));
            slot.sized = slot.font.deriveFont(slot.emPx);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** size in 0.1 mm at dpiX: em = size * dpiX / 254 pixels. */
    public static synchronized boolean setGlyphFontSize(int id, int size, int dpiX, int dpiY) {
        Slot slot = slots.get(id);
        if (slot == null) return false;
        slot.emPx = Math.max(1f, size * (float) dpiX / 254f);
        if (slot.font != null) slot.sized = slot.font.deriveFont(slot.emPx);
        return true;
    }

    public static synchronized void setGlyphColor(int id, int color, int backColor) {
        Slot slot = slots.get(id);
        if (slot == null) return;
        slot.color = color;
        slot.backColor = backColor;
    }

    public static synchronized void setDirection(int id, boolean vertical) {
        Slot slot = slots.get(id);
        if (slot != null) slot.vertical = vertical;
    }

    public static synchronized void setValidHoriGlyph(int id, boolean valid) {
        Slot slot = slots.get(id);
        if (slot != null) slot.horiValid = valid;
    }

    public static synchronized void setOutlineGlyphStyle(int id, boolean bold, boolean italic) {
        Slot slot = slots.get(id);
        if (slot == null) return;
        slot.bold = bold;
        slot.italic = italic;
    }

    private static Slot usable(int id, char ch) {
        Slot slot = slots.get(id);
        if (slot == null || slot.sized == null || !slot.sized.canDisplay(ch)) return null;
        return slot;
    }

    private static GlyphVector glyph(Slot slot, char ch) {
        return slot.sized.createGlyphVector(FRC, new char[]{ch});
    }

    /** The outline with its origin at the em cell's top-left (baseline at the font's ascent). */
    private static Shape outline(Slot slot, char ch) {
        GlyphVector vector = glyph(slot, ch);
        float ascent = slot.sized.getLineMetrics(String.valueOf(ch), FRC).getAscent();
        return vector.getGlyphOutline(0, 0, ascent);
    }

    public static synchronized boolean loadGlyphData(int id, char ch) {
        Slot slot = usable(id, ch);
        if (slot == null) return false;
        GlyphMetrics metrics = glyph(slot, ch).getGlyphMetrics(0);
        Rectangle2D ink = outline(slot, ch).getBounds2D();
        slot.boundWidth = ink.isEmpty() ? 0 : (int) Math.ceil(ink.getWidth());
        slot.boundHeight = ink.isEmpty() ? 0 : (int) Math.ceil(ink.getHeight());
        // In vertical writing every glyph advances one em down the column.
        slot.advance = slot.vertical ? slot.emPx : metrics.getAdvance();
        slot.bearing = metrics.getLSB();
        return true;
    }

    public static synchronized int getBoundWidth(int id) {
        Slot slot = slots.get(id);
        return slot == null ? 0 : slot.boundWidth;
    }

    public static synchronized int getBoundHeight(int id) {
        Slot slot = slots.get(id);
        return slot == null ? 0 : slot.boundHeight;
    }

    public static synchronized float getAdvanceX(int id) {
        Slot slot = slots.get(id);
        return slot == null ? 0f : slot.advance;
    }

    public static synchronized float gethoriBearingX(int id) {
        Slot slot = slots.get(id);
        return slot == null ? 0f : slot.bearing;
    }

    /**
     * The glyph outline: with null buffers only the number of code entries; otherwise fills xy (2
     * ints per entry) and code and returns the count. 0 for a blank or missing glyph.
     */
    public static synchronized int loadGlyphStroke(int id, char ch, int[] xy, byte[] code) {
        Slot slot = usable(id, ch);
        if (slot == null) return 0;
        PathIterator it = outline(slot, ch).getPathIterator(null);
        float[] c = new float[6];
        int n = 0;
        int s = 0;
        while (!it.isDone()) {
            int type = it.currentSegment(c);
            int points;
            byte kind;
            switch (type) {
                case PathIterator.SEG_MOVETO: points = 1; kind = 1; break;
                case PathIterator.SEG_LINETO: points = 1; kind = 2; break;
                case PathIterator.SEG_QUADTO: points = 2; kind = 3; break;
                case PathIterator.SEG_CUBICTO: points = 3; kind = 4; break;
                default: points = 0; kind = 0; break;
            }
            if (xy != null && code != null && points > 0) {
                for (int p = 0; p < points; p++) {
                    xy[s++] = Math.round(c[p * 2]);
                    xy[s++] = Math.round(c[p * 2 + 1]);
                    code[n + p] = kind;
                }
            }
            n += points;
            it.next();
        }
        if (xy != null && n > 0) drawn.append(ch);
        return n;
    }

    /** The characters handed out for drawing since the last clear, in order. */
    public static synchronized String drawnText() {
        return drawn.toString();
    }

    public static synchronized void clearDrawnText() {
        drawn.setLength(0);
    }
}
