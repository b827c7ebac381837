/*
 * Draws the given drawable as a divider below each visible RecyclerView child, on top of the
 * items, spanning the width between the list's left and right padding.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DrawableItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DrawableItemDecoration(Context context, Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: child bottom 200, bottom margin 8 and intrinsic height 2 give bounds from
            // 208 to 210. No item offsets are added by this class, so the divider is drawn over
            // whatever lies below the child.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
