/*
 * Mutable, serializable integer point that defaults to the origin. The copy constructor throws on
 * a null argument.
 */
package jp.co.norlarel.collection;

import java.io.Serializable;

public class Point2 implements Serializable {
    public int x = 0;
    public int y = 0;

    public Point2() {
    }

    public Point2(Point2 point) {
        x = point.x;
        y = point.y;
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
