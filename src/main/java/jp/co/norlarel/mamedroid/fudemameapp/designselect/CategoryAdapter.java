/*
 * Renders each CategoryItem as a list row showing its title and a trailing icon. The icon is a
 * lock when the item is locked and the purchase flag stored under lockKey is not set, and a next
 * arrow otherwise. The owning fragment calls setLockKey after construction so that the icon check
 * uses the same key as its click handling.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

    /**
     * Default key, checked only until setLockKey replaces it.
     */
    String lockKey = "IS_PURCHASED";
    LayoutInflater inflater = null;

    public CategoryAdapter(Context context, List<CategoryItem> items) {
        // A resource id of -1 is passed because getView inflates its own row layout, so the base
        // class's default row inflation is never used.
        super(context, -1, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused when one is offered; otherwise a new row is inflated
        // unattached, because the list attaches it itself.
        if (view == null && inflater != null) {
            view = inflater.inflate(R.layout.item_select_category, parent, false);
        }

        CategoryItem item = getItem(position);
        ((TextView) view.findViewById(R.id.textview_category_item)).setText(item.getTitle());

        // Both conditions must hold for the lock icon. For example, locked=true with the key
        // already purchased gives icon_next, and locked=false always gives icon_next.
        if(item.isLocked() && !EditorUtils.isPurchased(this.getContext(), lockKey)){
            ((ImageView) view.findViewById(R.id.item_icon_next)).setImageResource(R.drawable.icon_lock);
        } else {
            ((ImageView) view.findViewById(R.id.item_icon_next)).setImageResource(R.drawable.icon_next);
        }
        return view;
    }

    public void setLockKey(String v){
        lockKey = v;
    }
}
