/*
 * Holds the address-side layout adjustments as sixteen float values and two integer mode choices,
 * and stores them as one group in a private SharedPreferences file. Callers change values through
 * the setters and then call save. load restores them and uses the presence of "modeA" to tell
 * whether any save has happened yet.
 */
package jp.co.norlarel.mamedroid.fudemameapp.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the user moved the parts of the address side, in page units (0 = not moved, the default
 * box is kept), and the two joint-name layout choices (ModeA recipient, ModeB sender; 1 =
 * default). Kept in the preferences file "attract_settings".
 */
public class AttractSettings {

    /**
     * Changing this name, or any key string used in load and save, leaves values already stored on
     * devices unreadable.
     */
    private static final String PREF_NAME = "attract_settings";
    private static final int DEFAULT_MODE = 1;

    /**
     * Every float starts at 0, the "not moved" value, so a fresh object and one whose load found
     * nothing behave alike.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float scaleX = 0f;
    private float scaleY = 0f;
    private float marginX = 0f;
    private float marginY = 0f;
    private float paddingX = 0f;
    private float paddingY = 0f;
    private float thumbX = 0f;
    private float thumbY = 0f;
    private float thumbW = 0f;
    private float thumbH = 0f;
    private float cellX = 0f;
    private float cellY = 0f;
    private float cellW = 0f;
    private float cellH = 0f;
    /**
     * Both modes start at DEFAULT_MODE, which resetModeA and resetModeB also restore.
     */
    private int modeA = DEFAULT_MODE;
    private int modeB = DEFAULT_MODE;

    public float getOffsetX() { return offsetX; }
    public void setOffsetX(float value) { offsetX = value; }
    public float getOffsetY() { return offsetY; }
    public void setOffsetY(float value) { offsetY = value; }
    public float getScaleX() { return scaleX; }
    public void setScaleX(float value) { scaleX = value; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float value) { scaleY = value; }
    public float getMarginX() { return marginX; }
    public void setMarginX(float value) { marginX = value; }
    public float getMarginY() { return marginY; }
    public void setMarginY(float value) { marginY = value; }
    public float getPaddingX() { return paddingX; }
    public void setPaddingX(float value) { paddingX = value; }
    public float getPaddingY() { return paddingY; }
    public void setPaddingY(float value) { paddingY = value; }
    public float getThumbX() { return thumbX; }
    public void setThumbX(float value) { thumbX = value; }
    public float getThumbY() { return thumbY; }
    public void setThumbY(float value) { thumbY = value; }
    public float getThumbW() { return thumbW; }
    public void setThumbW(float value) { thumbW = value; }
    public float getThumbH() { return thumbH; }
    public void setThumbH(float value) { thumbH = value; }
    public float getCellX() { return cellX; }
    public void setCellX(float value) { cellX = value; }
    public float getCellY() { return cellY; }
    public void setCellY(float value) { cellY = value; }
    public float getCellW() { return cellW; }
    public void setCellW(float value) { cellW = value; }
    public float getCellH() { return cellH; }
    public void setCellH(float value) { cellH = value; }

    public int getModeA() { return modeA; }
    public void setModeA(int value) { modeA = value; }
    public void resetModeA() { modeA = DEFAULT_MODE; }
    public int getModeB() { return modeB; }
    public void setModeB(int value) { modeB = value; }
    public void resetModeB() { modeB = DEFAULT_MODE; }

    /**
     * Reads every value back; false (and the values left as they are) when nothing was saved yet.
     */
    public boolean load(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // modeA works as the marker because save writes every key in the same commit.
        if (!pref.contains("modeA")) {
            return false;
        }
        // The fallbacks match the field defaults, so a key missing from the file reads as 0, or as
        // mode 1 for the modes.
        offsetX = pref.getFloat("offsetX", 0f);
        offsetY = pref.getFloat("offsetY", 0f);
        scaleX = pref.getFloat("scaleX", 0f);
        scaleY = pref.getFloat("scaleY", 0f);
        marginX = pref.getFloat("marginX", 0f);
        marginY = pref.getFloat("marginY", 0f);
        paddingX = pref.getFloat("paddingX", 0f);
        paddingY = pref.getFloat("paddingY", 0f);
        thumbX = pref.getFloat("thumbX", 0f);
        thumbY = pref.getFloat("thumbY", 0f);
        thumbW = pref.getFloat("thumbW", 0f);
        thumbH = pref.getFloat("thumbH", 0f);
        cellX = pref.getFloat("cellX", 0f);
        cellY = pref.getFloat("cellY", 0f);
        cellW = pref.getFloat("cellW", 0f);
        cellH = pref.getFloat("cellH", 0f);
        modeA = pref.getInt("modeA", DEFAULT_MODE);
        modeB = pref.getInt("modeB", DEFAULT_MODE);
        return true;
    }

    public boolean save(Context context) {
        // All eighteen keys go into one editor and one commit. commit writes synchronously and
        // returns true only when the file was stored, which is what lets load rely on modeA alone.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putFloat("offsetX", offsetX).putFloat("offsetY", offsetY)
                .putFloat("scaleX", scaleX).putFloat("scaleY", scaleY)
                .putFloat("marginX", marginX).putFloat("marginY", marginY)
                .putFloat("paddingX", paddingX).putFloat("paddingY", paddingY)
                .putFloat("thumbX", thumbX).putFloat("thumbY", thumbY)
                .putFloat("thumbW", thumbW).putFloat("thumbH", thumbH)
                .putFloat("cellX", cellX).putFloat("cellY", cellY)
                .putFloat("cellW", cellW).putFloat("cellH", cellH)
                .putInt("modeA", modeA).putInt("modeB", modeB)
                .commit();
    }
}
