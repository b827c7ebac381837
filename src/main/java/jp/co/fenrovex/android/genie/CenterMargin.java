/*
 * Keeps the configured page margins and derives the margins used between pages from an N-up count
 * and an orientation.
 */
package jp.co.fenrovex.android.genie;

/**
 * Margins between the pages of an N-up layout. Only the margin between neighbouring pages is kept:
 * 2-up side by side (landscape) keeps X, 2-up stacked keeps Y, 4-up keeps both.
 */
public class CenterMargin {
    private final double marginX_;
    private final double marginY_;
    /**
     * Working values that start equal to the configured margins and are recomputed by
     * ResetCenterMargin.
     */
    private double centerMarginX_;
    private double centerMarginY_;

    public CenterMargin(double marginX, double marginY) {
        this.marginX_ = marginX;
        this.marginY_ = marginY;
        this.centerMarginX_ = marginX;
        this.centerMarginY_ = marginY;
    }

    public double getCenterMarginX() {
        return centerMarginX_;
    }

    public double getCenterMarginY() {
        return centerMarginY_;
    }

    /**
     * Each call restarts from the configured margins, so earlier calls don't carry over. Margins
     * (5, 3) give (5, 0) for 2-up landscape, (0, 3) for 2-up otherwise, and stay (5, 3) for any
     * other nup.
     */
    public void ResetCenterMargin(int nup, GenieDefine.OutputOrientation orientation) {
        centerMarginX_ = marginX_;
        centerMarginY_ = marginY_;
        if (nup == 2) {
            if (orientation == GenieDefine.OutputOrientation.ORIENTATION_LANDSCAPE) {
                centerMarginY_ = 0;
            } else {
                centerMarginX_ = 0;
            }
        }
    }
}
