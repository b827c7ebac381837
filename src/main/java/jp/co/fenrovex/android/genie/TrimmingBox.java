/*
 * Immutable holder of four edge offsets, fixed at construction and read through getters.
 */
package jp.co.fenrovex.android.genie;

/**
 * Offsets (pixels) trimmed from each edge of the media.
 */
public class TrimmingBox {
    private final int offsetTop_;
    private final int offsetBottom_;
    private final int offsetLeft_;
    private final int offsetRight_;

    /**
     * Arguments go top, bottom, left, right, not left-top-right-bottom. Swapped ints still
     * compile, so check the order at call sites.
     */
    public TrimmingBox(int offsetTop, int offsetBottom, int offsetLeft, int offsetRight) {
        this.offsetTop_ = offsetTop;
        this.offsetBottom_ = offsetBottom;
        this.offsetLeft_ = offsetLeft;
        this.offsetRight_ = offsetRight;
    }

    public int getOffsetTop() {
        return offsetTop_;
    }

    public int getOffsetBottom() {
        return offsetBottom_;
    }

    public int getOffsetLeft() {
        return offsetLeft_;
    }

    public int getOffsetRight() {
        return offsetRight_;
    }
}
