/*
 * Edits the address entries of an ItemWithEntries. Setting the contacts adds one AddressEditorView
 * row per existing AddressItem, and a new row starts from an empty AddressItem. Removing a row
 * also drops its item from the contact's shared entries list. Each row is wired to the base
 * class's delete and kind listeners.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressItem;
import jp.co.norlarel.mamedroid.fudemameapp.detail.ItemWithEntries;

public class AddressEditorArrayView extends ObjectListEditor {


    public AddressEditorArrayView(Context context) {
        super(context);
    }

    public AddressEditorArrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditItemView createItemView(ViewGroup container, Object item) {
        // The item is set after the container anchor, and the kind listener is attached last.
        EditItemView itemView = new AddressEditorView(context);
        itemView.setOnClickListenObject(deleteListener);
        itemView.setAnchorView(container);
        itemView.setObject(item);
        itemView.setOnClickListenKinofObject(clickListener2);
        return itemView;
    }

    @Override
    protected void onItemRemoved(Object item) {
        if (this.contacts != null) {
            if (this.contacts.entries != null && this.contacts.entries.contains(item)) {
                this.contacts.entries.remove(item);
            }
        }
    }

    @Override
    public Object createDefaultItem() {
        return new AddressItem();
    }

    @Override
    protected void onLayoutReady() {
        if (this.addTitleView != null) {
            this.addTitleView.setText(this.context.getResources().getString(R.string.text_add_address));
        }
    }

    @Override
    public void setContacts(ItemWithEntries contacts) {
        super.setContacts(contacts);
        // super.setContacts runs first so this.contacts is assigned before its entries are read. A
        // null list adds no rows.
        ArrayList<AddressItem> list = this.contacts.entries;
        if (list == null) {
            return;
        }

        for (AddressItem item : list) {
            this.addItem(item);
        }
    }
}
