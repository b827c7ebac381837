/*
 * Opens selection dialogs for the contact editor and reports the choice through this class's own
 * listener type. Each method picks a list, either the honorific string array from resources or one
 * of DataManager2's entry arrays. It hands that list to the shared ItemPicker and adapts the
 * caller's listener through wrap, so callers depend only on OnKindSelectedListener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.content.Context;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.export.ItemPicker;

/**
 * The editor's pickers of honorifics and kinds: the v2 twin of ItemPicker, whose list dialogs it
 * shows. A kind picker passes the shown label (the second half of a "key:label" entry of
 * DataManager2) to the listener.
 */
public class KindOfPicker {
    private static KindOfPicker instance;

    public interface OnKindSelectedListener {
        void onSelected(Object item);
    }

    public static KindOfPicker getInstance() {
        // Made lazily without a lock; the class has no instance fields, so every instance behaves
        // the same.
        if (instance == null) {
            instance = new KindOfPicker();
        }
        return instance;
    }

    public void showHonorificPicker(Context context, OnKindSelectedListener listener) {
        // The array is read from resources on each call, so it follows the current locale.
        ItemPicker.getInstance().showStringList(context, context.getResources().getStringArray(R.array.honorific_array), wrap(listener));
    }

    // gender
    public void showAppKindPicker(Context context, OnKindSelectedListener listener) {
        // DataManager2 is looked up on each call with this Context; the show methods differ only
        // in which entry array they pass.
        ItemPicker.getInstance().showPairList(context, DataManager2.getInstance(context).genderEntries, wrap(listener));
    }

    public void showTelKindPicker(Context context, OnKindSelectedListener listener) {
        ItemPicker.getInstance().showPairList(context, DataManager2.getInstance(context).telEntries, wrap(listener));
    }

    public void showEmailKindPicker(Context context, OnKindSelectedListener listener) {
        ItemPicker.getInstance().showPairList(context, DataManager2.getInstance(context).emailEntries, wrap(listener));
    }

    public void showWebKindPicker(Context context, OnKindSelectedListener listener) {
        ItemPicker.getInstance().showPairList(context, DataManager2.getInstance(context).webEntries, wrap(listener));
    }

    public void showAddressKindPicker(Context context, OnKindSelectedListener listener) {
        ItemPicker.getInstance().showPairList(context, DataManager2.getInstance(context).addressEntries, wrap(listener));
    }

    private static ItemPicker.ItemSelectListener wrap(final OnKindSelectedListener listener) {
        // Adapts ItemPicker's listener to this class's listener and passes the item on unchanged.
        return new ItemPicker.ItemSelectListener() {
            @Override
            public void onItemSelected(Object item) {
                listener.onSelected(item);
            }
        };
    }
}
