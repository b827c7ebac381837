/*
 * Fills a list of category rows from CategoryItem objects, each row showing the item's title and,
 * when the item is locked and the purchase check for the current key fails, a lock icon. By
 * default the constructor appends a trailing cancel entry to the caller's list, so the last
 * position is that entry, which CategoryDialog relies on. The purchase key is read on every
 * getView, so setPurchaseKey affects rows drawn after it is called.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {
    private LayoutInflater inflater;
    /**
     * Default key for the purchase check; setPurchaseKey replaces it.
     */
    String purchaseKey = "IS_PURCHASED";

    public CategoryAdapter(Context context, List<CategoryItem> itemList) {
        this(context, itemList, true);
    }

    /**
     * When addCancel is true, an item titled キャンセル (cancel), with no other fields set, is added to
     * the end of the passed list itself, so the caller's list grows by one and the cancel row is
     * always last.
     */
    public CategoryAdapter(Context context, List<CategoryItem> itemList, boolean addCancel) {
        // The resource id is -1 because getView inflates its own row layout and never uses a
        // default one.
        super(context, -1, itemList);

        if (addCancel) {
            CategoryItem imgfile = new CategoryItem();
            imgfile.setTitle("キャンセル");
            itemList.add(imgfile);
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Drops the inflater reference; called from finalize.
     */
    protected void releaseInflater() {
        inflater = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseInflater();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Title and lock icon are set on a new view and on a recycled convertView alike.
        if (view == null) {
            if (inflater != null) {
                view = inflater.inflate(R.layout.item_select_category_dialog, parent, false);
            }
        }
        ((TextView) view.findViewById(R.id.textview_category_dialog_item)).setText(getItem(position).getTitle());

        CategoryItem item = getItem(position);
        TextView textView = ((TextView) view.findViewById(R.id.textview_category_dialog_item));
        textView.setText(item.getTitle());

        // ロック中かつ未購入のカテゴリにはロックアイコンを表示
        view.findViewById(R.id.imageview_lock_category).setVisibility(View.GONE);
        // Unlocked items never show the lock whatever the purchase state; a locked item shows it
        // only while isPurchased returns false for purchaseKey.
        if (item.isLocked()) {
            if (EditorUtils.isPurchased(getContext(), purchaseKey) == false) {
                view.findViewById(R.id.imageview_lock_category).setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public void setPurchaseKey(String key) {
        purchaseKey = key;
    }
}
