/*
 * Delegates loading and saving of settings to an assigned repository, passing it the context given
 * at construction; repository starts null, so it must be assigned before load or save is called.
 */
package jp.co.norlarel.mamedroid.fudemameapp.storage;

import android.content.Context;

public class DataManager2 {

    private final Context context;
    public AttractSettings repository = null;

    public DataManager2(Context context) {
        this.context = context;
    }

    /**
     * repository に設定データをロードさせる
     *
     * @return true=正常ロード, false=異常
     */
    public boolean load() {
        return repository.load(this.context);
    }

    /**
     * repository の設定データを保存させる
     *
     * @return true=正常保存, false=異常
     */
    public boolean save() {
        return repository.save(this.context);
    }

}
