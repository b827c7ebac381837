/*
 * Holds a block of text with its line bounds, a renderer, a size and a bold flag. Every field is
 * public and starts empty, zero or false.
 */
package jp.co.norlarel.mamedroid.fudemameapp.common.layout;

import java.util.ArrayList;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.gdi.font.MrnDrawString;

/**
 * テキストブロック
 */
public class TextBlock {
    public String text = null;

    /** 行リスト */
    public ArrayList<Bounds> lines = new ArrayList<>();

    public MrnDrawString renderer = null;

    public float size = 0f;

    public boolean bold = false;
}
