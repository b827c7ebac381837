/*
 * Integer rectangle stored as a top-left origin plus width and height. Right and bottom are
 * derived from these, and the class converts to and from android Rect and to Point2.
 */
package jp.co.norlarel.collection;

import android.graphics.Rect;

public class Bounds {
    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;

    public int getRight() {
        // This is an exclusive edge, as in Rect: left 10 with width 5 gives 15.
        return left + width;
    }

    public int getBottom() {
        return top + height;
    }

    public Point2 toPoint() {
        return new Point2(left, top);
    }

    public Rect toRect() {
        return new Rect(left, top, left + width, top + height);
    }

    public Bounds() {
    }

    public Bounds(Rect rect) {
        // Rect(10, 20, 30, 60) becomes left 10, top 20, width 20 and height 40.
        left = rect.left;
        top = rect.top;
        width = rect.width();
        height = rect.height();
    }

    public Bounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
