/*
 * Serializable holder for the four float edges of a rectangle, written to and read from zipOpt.dat
 * by the object store; the setters accept any values, so nothing ensures left does not exceed
 * right or top does not exceed bottom.
 */
package jp.co.norlarel.mamedroid.fudemameapp.storage.model;

import java.io.Serializable;

public class Bounds implements Serializable {
    private float top;
    private float left;
    private float right;
    private float bottom;
    // ゲッターとセッター

    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.right;
    }

    public float getTop() {
        return this.top;
    }

    public float getBottom() {
        return this.bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
