/*
 * Lists a contact's telephone numbers as editable rows, one PhoneNumberEditView per entry in
 * mTelephones. Deleting a row removes its Telephones object from that list, and bindViews supplies
 * a blank Telephones for each new row.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones;

public class PhoneNumberEditorArrayView2 extends ContactListEditor {

    public PhoneNumberEditorArrayView2(Context context) {
        super(context);
    }

    public PhoneNumberEditorArrayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditItemView2 createChildView(ViewGroup anchor, Object dataObject) {
        // Every row gets the list's shared deleteListener and clickListener3, so deleting a row
        // leads to onItemRemoved.
        EditItemView2 itemView = new PhoneNumberEditView(context3);
        itemView.setOnClickListenObject(deleteListener);
        itemView.setAnchorView(anchor);
        itemView.setObject(dataObject);
        itemView.setOnClickListenKinofObject(clickListener3);
        return itemView;
    }

    @Override
    protected void onItemRemoved(Object obj) {
        // A missing list or an object not in it leaves the contact unchanged.
        if(contacts == null || contacts.mTelephones == null) return;
        if(contacts.mTelephones.contains(obj)){
            contacts.mTelephones.remove(obj);
        }
    }

    @Override
    public Object bindViews() {
        return new Telephones();
    }

    @Override
    protected void onLayoutReady() {
        if(addTitleView != null) {
            addTitleView.setText(context3.getResources().getString(R.string.text_add_phone_number));
        }
    }

    @Override
    public void setContacts(AppContacts appContacts) {
        super.setContacts(appContacts);
        // No telephone list means no rows are added.
        if(this.contacts.mTelephones == null) return;
        for(Telephones e : this.contacts.mTelephones) {
            addItem(e);
        }
    }
}
