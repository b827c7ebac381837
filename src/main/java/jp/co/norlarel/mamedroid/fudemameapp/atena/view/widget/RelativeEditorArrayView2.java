/*
 * Lists a contact's joint names, one RelativeEditView per entry, on top of ContactListEditor.
 * setContacts adds a row for each JointNames the contact already has, bindViews supplies an empty
 * JointNames for a new row, and onItemRemoved drops a deleted row's object from the contact. Each
 * row built by createChildView is kept in popupView and reported to newPeopleListener;
 * setupVisibility's listener uses that report to show or hide the row's honorific field.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.JointNames;

public class RelativeEditorArrayView2 extends ContactListEditor {

	boolean viewAdded;
	RelativeEditView popupView;
	public OnEditorViewAddedListener newPeopleListener;

	public RelativeEditorArrayView2(Context context) {
		super(context);
	}

	@Override
	public EditItemView2 createChildView(ViewGroup anchorview, Object object) {
		// popupView always refers to the most recently built row, and the visibility listener
		// called below acts on it.
		popupView = new RelativeEditView(context3);
		popupView.setOnClickListenObject(deleteListener); // 削除ボタンのリスナ
		popupView.setAnchorView(anchorview); // メニューポップアップ用のアンカビュー
		popupView.setObject(object);
		popupView.setOnClickListenKinofObject(clickListener3);
		viewAdded = true;
		// newPeopleListener has to be set, through setupVisibility or
		// setOnNewPeopleObjectViewAdded, before the first row is created, because it is called
		// here without a null check.
		newPeopleListener.onVisibilityChanged(viewAdded);
		return popupView;
	}

	@Override
	protected void onItemRemoved(Object object) {
		// Removal is skipped when there is no contact, no joint-name list, or the object is not in
		// it.
		if(contacts == null
				|| contacts.mJointNames == null
				|| !contacts.mJointNames.contains(object)) {
			return;
		}
		contacts.mJointNames.remove(object);
	}

	@Override
	public Object bindViews() {
		JointNames n = new JointNames();
		return n;
	}

	@Override
	protected void onLayoutReady() {
		addTitleView.setText(context3.getResources().getString(R.string.text_relative_add));
	}

	@Override
	public void setContacts(AppContacts contacts) {
		super.setContacts(contacts);
		// With no joint-name list, no rows are added.
		if(this.contacts.mJointNames == null) {
			return;
		}
		for(JointNames item: this.contacts.mJointNames) {
			addItem(item);
		}
	}

	public void setOnNewPeopleObjectViewAdded(OnEditorViewAddedListener listener) {
		newPeopleListener = listener;
	}

	public interface OnEditorViewAddedListener {
		void onVisibilityChanged(boolean isAdded);
	}
	public RelativeEditorArrayView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	// kind 2 hides the honorific field of each newly added row
	public void setupVisibility(final int kind){
		setOnNewPeopleObjectViewAdded(new OnEditorViewAddedListener() {
			@Override
			public void onVisibilityChanged(boolean isAdded) {
				if(isAdded) {
					if(kind == 2){
						popupView.honorificLayout.setVisibility(View.GONE);
					}else {
						// Any kind other than 2 shows the honorific field.
						popupView.honorificLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
}
