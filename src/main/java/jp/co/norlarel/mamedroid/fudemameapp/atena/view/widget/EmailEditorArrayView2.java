/*
 * Lists a contact's email addresses as editable rows. setContacts adds one EmailEditItem per entry
 * in mEmails. createChildView builds each row and wires its delete listener and its kinof
 * listener. onItemRemoved takes the entry out of mEmails, and bindViews supplies a blank Emails
 * object for a new row.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Emails;

public class EmailEditorArrayView2 extends ContactListEditor {

    public EmailEditorArrayView2(Context context) {
        super(context);
    }

    public EmailEditorArrayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditItemView2 createChildView(ViewGroup anchor, Object dataObject) {
        // Each row shares this list's deleteListener, so removing a row ends in onItemRemoved
        // below.
        EditItemView2 itemView = new EmailEditItem(context3);
        itemView.setOnClickListenObject(deleteListener);
        itemView.setAnchorView(anchor);
        itemView.setObject(dataObject);
        itemView.setOnClickListenKinofObject(clickListener3);
        return itemView;
    }

    @Override
    protected void onItemRemoved(Object obj) {
        // Removal changes only the contact's list, and only when the object is actually in it.
        if(contacts == null || contacts.mEmails == null) return;
        if(contacts.mEmails.contains(obj)){
            contacts.mEmails.remove(obj);
        }
    }

    @Override
    public Object bindViews() {
        return new Emails();
    }

    @Override
    protected void onLayoutReady() {
        if(addTitleView != null) {
            addTitleView.setText(context3.getResources().getString(R.string.text_add_email));
        }
    }

    @Override
    public void setContacts(AppContacts appContacts) {
        super.setContacts(appContacts);
        // A contact with no email list gets no rows.
        if(this.contacts.mEmails == null) return;
        for(Emails e : this.contacts.mEmails) {
            addItem(e);
        }
    }
}
