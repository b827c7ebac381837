/*
 * Immutable width and height in inches, set once by the constructor.
 */
package jp.co.fenrovex.android.genie;

/**
 * Size of one PDF page in inches, as the native page-size call reports it.
 */
public class MediaInchBox {
    public final double width;
    public final double height;

    public MediaInchBox(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
