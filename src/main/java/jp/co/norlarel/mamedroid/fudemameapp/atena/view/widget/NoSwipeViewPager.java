/*
 * A ViewPager that ignores touch entirely, as the two overrides below describe, so pages can only
 * change through calls from code, such as setCurrentItem.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipeViewPager extends ViewPager {

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //子ビューへのタッチイベントを横取りしない
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    //ViewPager上のスワイプによるページ切り替えを無効にする
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
