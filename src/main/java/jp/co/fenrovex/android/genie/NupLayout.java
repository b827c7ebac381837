package jp.co.fenrovex.android.genie;

/**
 * Nup layout settings for GenieSDK
 */
public class NupLayout {
    private int nup_;

    private GenieDefine.NupOrder order_;

    private CenterMargin centerMargin_;

    /**
     * Nup layout constructor
     *
     * @param nup Nup
     * @param order Nup order
     * @param centerMargin Center margin
     *
     *  @throws IllegalArgumentException Invalid nup
     * @throws IllegalArgumentException Invalid order
     */
    public NupLayout(int nup, GenieDefine.NupOrder order, CenterMargin centerMargin) {

        // Only 2-up and 4-up layouts are accepted.
        if ((nup != 2) && (nup != 4)) {
            throw new IllegalArgumentException("Invalid nup");
        }

        if (order != null) {
            // Each nup count allows only its own group of orders: 2 takes the 2UP orders and 4
            // takes the NUP orders.
            if ((nup == 2) && ((order == GenieDefine.NupOrder.ORDER_2UP_TOP_TO_BOTTOM) || (order == GenieDefine.NupOrder.ORDER_2UP_BOTTOM_TO_TOP) || (order == GenieDefine.NupOrder.ORDER_2UP_RIGHT_TO_LEFT) || (order == GenieDefine.NupOrder.ORDER_2UP_LEFT_TO_RIGHT))) {
            } else if ((nup == 4) && ((order == GenieDefine.NupOrder.ORDER_NUP_LEFTTOP_TO_RIGHT) || (order == GenieDefine.NupOrder.ORDER_NUP_LEFTTOP_TO_BOTTOM) || (order == GenieDefine.NupOrder.ORDER_NUP_RIGHTTOP_TO_LEFT) || (order == GenieDefine.NupOrder.ORDER_NUP_RIGHTTOP_TO_BOTTOM))) {
            } else {
                throw new IllegalArgumentException("Invalid order");
            }
        } else {
            throw new IllegalArgumentException("Invalid order");
        }

        this.nup_ = nup;
        this.order_ = order;
        // centerMargin is not checked here, but CheckNupConflict and GenieRender both dereference
        // it later.
        this.centerMargin_ = centerMargin;
    }

    /**
     * Check the nup conflict as OutputOrientation.
     *
     * @param orientation Nup Orientaion
     *
     * @throws IllegalArgumentException Conflict Nup & Orientation Same as Input
     * @throws IllegalArgumentException Conflict NupOrder & Orientation Landscape
     * @throws IllegalArgumentException Conflict NupOrder & Orientation Portrait
     */
    public void CheckNupConflict(GenieDefine.OutputOrientation orientation) {
        // With a valid object nup is always 2 or 4, so an orientation of SAME_AS_INPUT is always
        // rejected.
        if (((this.nup_ == 2) || (this.nup_ == 4)) && (orientation == GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT)) {
            throw new IllegalArgumentException("Conflict Nup & Orientation Same as Input");
        }

        if (orientation == GenieDefine.OutputOrientation.ORIENTATION_LANDSCAPE) {
            // Top-to-bottom 2-up orders are allowed only when the output is not landscape.
            if ((this.order_ == GenieDefine.NupOrder.ORDER_2UP_TOP_TO_BOTTOM) || (this.order_ == GenieDefine.NupOrder.ORDER_2UP_BOTTOM_TO_TOP)) {
                throw new IllegalArgumentException("Conflict NupOrder & Orientation Landscape");
            }
        }

        if (orientation == GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT) {
            // Left-right 2-up orders are allowed only when the output is not portrait.
            if ((this.order_ == GenieDefine.NupOrder.ORDER_2UP_RIGHT_TO_LEFT) || (this.order_ == GenieDefine.NupOrder.ORDER_2UP_LEFT_TO_RIGHT)) {
                throw new IllegalArgumentException("Conflict NupOrder & Orientation Portrait");
            }
        }

        // The center margin is reset only after the orientation has passed every conflict check.
        this.centerMargin_.ResetCenterMargin(this.nup_, orientation);
    }

    /**
     * Get the center margin
     *
     * @return Center margin
     */
    public CenterMargin getCenterMargin() {
        return centerMargin_;
    }

    /**
     * Get the nup
     *
     * @return Nup
     */
    public int getNup () {
        return nup_;
    }

    /**
     * Get the order
     *
     * @return Order
     */
    public GenieDefine.NupOrder getOrder() {
        return order_;
    }
}
