/*
 * Plain mutable holder for a text block's size, offset, line count and scale.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

public class TextBounds {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int maxLength;
    public int lineCount;
    public float scale;
}
