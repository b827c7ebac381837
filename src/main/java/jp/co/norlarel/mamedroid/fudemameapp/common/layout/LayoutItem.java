/*
 * Holds the placement and text styling of one named item on a layout: bounds, font, spacing,
 * transparency, rotation, size, position, gravity, alignment and layer, plus a list of string
 * pairs. Both constructors run reset, so every field starts from the same defaults.
 */
package jp.co.norlarel.mamedroid.fudemameapp.common.layout;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * レイアウトアイテムクラス
 */
public class LayoutItem {
    /** アイテム名称 */
    public String name;

    /** アイテムサイズ */
    public Rect bounds;

    /** フォント名称 */
    public String fontName;

    /** フォント幅 */
    public float weight;

    /** フォントサイズ */
    public float fontSize;

    /** 行間 */
    public float lineSpacing;

    /** 間隔 */
    public float spacing;

    /** 透過 */
    public float alpha;

    /** 角度 */
    public float angle;

    /** サイズY */
    public float sizeY;

    /** サイズX */
    public float sizeX;

    /** 位置Y */
    public float posY;

    /** 位置X */
    public float posX;

    /** スポーン ( Gravity ) */
    public int gravity;

    /** アライン */
    public int align;

    /** レイヤー */
    public int layer;

    public ArrayList<StringPair> labels = new ArrayList<>();

    /**
     * Sets the defaults: numbers to zero, name and font to null, and bounds to a new empty Rect.
     * Layer starts at 1, not 0.
     */
    private void reset() {
        name = null;
        bounds = new Rect();
        fontName = null;
        weight = 0f;
        fontSize = 0f;
        lineSpacing = 0f;
        spacing = 0f;
        alpha = 0f;
        angle = 0f;
        sizeY = 0f;
        sizeX = 0f;
        posY = 0f;
        posX = 0f;
        gravity = 0;
        align = 0;
        layer = 1;
    }

    public LayoutItem() {
        reset();
    }

    public LayoutItem(String name) {
        reset ();
        this.name = name;
    }
}
