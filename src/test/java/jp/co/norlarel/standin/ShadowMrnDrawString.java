/*
 * Routes each static native method of MrnDrawString, one for one and with its arguments unchanged,
 * to the GlyphEngine method of the same name, and keeps no state of its own. Every call carries a
 * fontId, so any per-font setting (size, colour, direction, style) is whatever GlyphEngine holds
 * under that id. All return values come straight from GlyphEngine: the boolean results, the int
 * from loadGlyphStroke, and the bound and advance metrics.
 */
package jp.co.norlarel.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.standin.glyph.GlyphEngine;

/**
 * Stands in for the native library "MrnString" (and the C++ runtime it loads) behind
 * MrnDrawString under Robolectric: no library is loaded (Robolectric makes the loading a no-op;
 * the class's own static initializer runs) and every native call goes to the
 * GlyphEngine stand-in in stubs/. Registered in robolectric.properties (shadows=).
 */
@Implements(MrnDrawString.class)
public class ShadowMrnDrawString {

    @Implementation
    protected static boolean initFreeType(int fontId) { return GlyphEngine.initFreeType(fontId); }

    @Implementation
    protected static boolean setGlyphFontSize(int fontId, int resolution, int width, int height) {
        return GlyphEngine.setGlyphFontSize(fontId, resolution, width, height);
    }

    @Implementation
    protected static void uninitFreeType(int fontId) { GlyphEngine.uninitFreeType(fontId); }

    @Implementation
    protected static boolean loadFont(int fontId, String filePath) { return GlyphEngine.loadFont(fontId, filePath); }

    @Implementation
    protected static boolean loadGlyphData(int fontId, char ch) { return GlyphEngine.loadGlyphData(fontId, ch); }

    @Implementation
    protected static boolean isLoadedFont(int fontId) { return GlyphEngine.isLoadedFont(fontId); }

    /**
     * buf and code are the caller's own arrays, passed through as they are, so anything
     * GlyphEngine writes into them reaches MrnDrawString's caller.
     */
    @Implementation
    protected static int loadGlyphStroke(int fontId, char ch, int[] buf, byte[] code) {
        return GlyphEngine.loadGlyphStroke(fontId, ch, buf, code);
    }

    @Implementation
    protected static void setGlyphColor(int fontId, int color, int backColor) { GlyphEngine.setGlyphColor(fontId, color, backColor); }

    @Implementation
    protected static void setDirection(int fontId, boolean vertical) { GlyphEngine.setDirection(fontId, vertical); }

    @Implementation
    protected static void setValidHoriGlyph(int fontId, boolean isValid) { GlyphEngine.setValidHoriGlyph(fontId, isValid); }

    @Implementation
    protected static int getBoundWidth(int fontId) { return GlyphEngine.getBoundWidth(fontId); }

    @Implementation
    protected static int getBoundHeight(int fontId) { return GlyphEngine.getBoundHeight(fontId); }

    @Implementation
    protected static float getAdvanceX(int fontId) { return GlyphEngine.getAdvanceX(fontId); }

    /**
     * The lower-case h in gethoriBearingX must stay as it is: Robolectric pairs shadow methods
     * with the native ones by exact name and parameters.
     */
    @Implementation
    protected static float gethoriBearingX(int fontId) { return GlyphEngine.gethoriBearingX(fontId); }

    @Implementation
    protected static void setOutlineGlyphStyle(int fontId, boolean boldflag, boolean italicflag) {
        GlyphEngine.setOutlineGlyphStyle(fontId, boldflag, italicflag);
    }
}
