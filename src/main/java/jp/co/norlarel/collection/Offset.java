/*
 * Mutable integer displacement (dx, dy) that defaults to zero and has a copy constructor.
 */
package jp.co.norlarel.collection;

public class Offset {
    public int dx = 0;
    public int dy = 0;

    public Offset() {
    }

    public Offset(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public Offset(Offset offset) {
        dx = offset.dx;
        dy = offset.dy;
    }
}
