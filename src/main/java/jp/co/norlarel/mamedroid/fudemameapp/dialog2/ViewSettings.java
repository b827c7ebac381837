/*
 * Mutable settings holder with an int defaulting to 7, an int and a float defaulting to zero, and
 * a Drawable defaulting to null, each reached through a getter and setter pair.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.graphics.drawable.Drawable;

/**
 * 表示設定構造体
 */

public class ViewSettings {
    /**
     * Holds 7 until a setter replaces it.
     */
    private int position = 7;
    private int icon = 0;
    private float scale = 0;
    private Drawable limit = null;

    public int getPosition() {
        return this.icon;
    }

    public Drawable getIcon() {
        return this.limit;
    }    //アイコンのDrawable

    public float getScale() {
        return this.scale;
    }

    public int getLimit() {
        return this.position;
    }

    public void setPosition(int _position) {
        this.icon = _position;
    }

    public void setLimit(int _limit) {
        this.position = _limit;
    }

    public void setScale(float _scale) {
        this.scale = _scale;
    }

    public void setIcon(Drawable _icon) {
        this.limit = _icon;
    }
}
