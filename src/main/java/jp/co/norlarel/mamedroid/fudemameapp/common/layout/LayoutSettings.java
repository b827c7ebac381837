/*
 * Settings for a layout group: offsets, zoom, a source offset, visibility, lock state, margins and
 * a list of names. copy makes a separate settings object with the same values.
 */
package jp.co.norlarel.mamedroid.fudemameapp.common.layout;

import java.util.ArrayList;

import jp.co.norlarel.collection.Offset;

/**
 * レイアウト設定
 */
public class LayoutSettings {
    /** 名称リスト */
    public ArrayList<String> names = new ArrayList<>();

    /** X位置オフセット */
    public float offsetX = 0f;

    /** Y位置オフセット */
    public float offsetY = 0f;

    /** ズーム */
    public float zoom;

    /** 参照元座標 */
    public Offset source;

    /** グループ表示有無 */
    public boolean visible = true;

    /** グループロック有無 */
    public boolean locked = false;

    /** 左右位置調整値 */
    public float marginX = 0f;

    /** 上下位置調整値 */
    public float marginY = 0f;

    /**
     * コピー
     * @return LayoutSettings
     */
    public LayoutSettings copy() {
        // The names list is filled one element at a time, so the copy has its own list. source is
        // assigned by reference, so the copy points to the same Offset object as the original.
        LayoutSettings settings = new LayoutSettings();
        settings.offsetX = this.offsetX;
        settings.offsetY = this.offsetY;
        settings.zoom = this.zoom;
        settings.source = this.source;
        settings.visible = this.visible;
        settings.locked = this.locked;
        settings.marginX = this.marginX;
        settings.marginY = this.marginY;
        for (String name : this.names) {
            settings.names.add(name);
        }
        return settings;
    }
}
