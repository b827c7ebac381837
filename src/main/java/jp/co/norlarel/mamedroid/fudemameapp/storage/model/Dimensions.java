/*
 * Serializable pair of integer width and height, stored in atnOpt.dat by the object store; the
 * setters accept any int, including zero or negative values.
 */
package jp.co.norlarel.mamedroid.fudemameapp.storage.model;

import java.io.Serializable;

public class Dimensions implements Serializable {
    private int width;
    private int height;

    // ゲッターとセッター

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
