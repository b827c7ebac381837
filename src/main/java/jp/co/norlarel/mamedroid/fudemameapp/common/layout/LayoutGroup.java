package jp.co.norlarel.mamedroid.fudemameapp.common.layout;

import java.util.ArrayList;

/**
 * レイアウトグループ クラス
 */
public class LayoutGroup {
    /** レイアウトアイテム リスト */
    public ArrayList<LayoutItem> items = new ArrayList<>();

    /** レイアウト設定 */
    public LayoutSettings settings = null;

    /** タイトル */
    public TextBlock title = null;
}
