/*
 * Does the same job as the ItemWithEntries address editor, but for an AppContacts record. Each
 * Addresses entry in mAddresses gets one ExtendedAddressEditorView row. A new row starts from an
 * empty Addresses object. Removing a row removes its object from mAddresses.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;

public class AddressEditorArrayView2 extends ContactListEditor {

    public AddressEditorArrayView2(Context context) {
        super(context);
    }

    public AddressEditorArrayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditItemView2 createChildView(ViewGroup container, Object item) {
        // Each row is anchored to the container, bound to its item, and wired to the delete and
        // clickListener3 listeners.
        EditItemView2 itemView = new ExtendedAddressEditorView(context);
        itemView.setOnClickListenObject(deleteListener);
        itemView.setAnchorView(container);
        itemView.setObject(item);
        itemView.setOnClickListenKinofObject(clickListener3);
        return itemView;
    }

    @Override
    protected void onItemRemoved(Object item) {
        if (this.contacts != null) {
            // Removal succeeds only when mAddresses exists and holds this exact item. Otherwise
            // the record is left unchanged.
            if (this.contacts.mAddresses != null && this.contacts.mAddresses.contains(item)) {
                this.contacts.mAddresses.remove(item);
            }
        }
    }

    @Override
    public Object bindViews() {
        return new Addresses();
    }

    @Override
    protected void onLayoutReady() {
        if (this.addTitleView != null) {
            // Sets the add-row caption once the base layout exists. It is skipped if the layout
            // has no title view.
            this.addTitleView.setText(this.context.getResources().getString(R.string.text_add_address));
        }
    }

    @Override
    public void setContacts(AppContacts contacts) {
        // The base call assigns this.contacts before mAddresses is read. A null list leaves the
        // editor without rows.
        super.setContacts(contacts);
        ArrayList<Addresses> list = this.contacts.mAddresses;
        if (list == null) {
            return;
        }

        for (Addresses item : list) {
            this.addItem(item);
        }
    }
}
