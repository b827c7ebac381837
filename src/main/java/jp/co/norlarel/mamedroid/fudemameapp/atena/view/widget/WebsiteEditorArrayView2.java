/*
 * Lists a contact's web addresses, one WebsiteEditView per Weburls entry, on top of
 * ContactListEditor. setContacts adds a row for each existing entry, bindViews gives an empty
 * Weburls for a new row, and onItemRemoved drops a deleted row's object from the contact's list.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Weburls;

public class WebsiteEditorArrayView2 extends ContactListEditor {

	public WebsiteEditorArrayView2(Context context) {
		super(context);
	}

	@Override
	public EditItemView2 createChildView(ViewGroup anchorview, Object object) {
		// Each row gets the superclass's shared delete and kind listeners, plus the anchor view
		// for its menu.
		EditItemView2 popupView = new WebsiteEditView(context3);
		popupView.setOnClickListenObject(deleteListener);
		popupView.setAnchorView(anchorview);
		popupView.setObject(object);
		popupView.setOnClickListenKinofObject(clickListener3);
		return popupView;
	}

	@Override
	protected void onItemRemoved(Object object) {
		if(contacts == null
				|| contacts.mWeburls == null) {
			return;
		}
		// remove leaves the list unchanged when the object is absent, so no contains check is
		// needed.
		contacts.mWeburls.remove(object);
	}

	@Override
	public Object bindViews() {
		Weburls info = new Weburls();
		return info;
	}

	@Override
	protected void onLayoutReady() {
		if(addTitleView != null) {
			addTitleView.setText(context3.getResources().getString(R.string.text_add_website));
		}
	}

	@Override
	public void setContacts(AppContacts contacts) {
		super.setContacts(contacts);
		if(this.contacts.mWeburls == null) {
			return;
		}
		for(Weburls item: this.contacts.mWeburls) {
			addItem(item);
		}
	}
	public WebsiteEditorArrayView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
