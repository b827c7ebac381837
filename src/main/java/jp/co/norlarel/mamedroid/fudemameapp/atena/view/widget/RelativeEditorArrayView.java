/*
 * Edits a list of related people, one PersonNameEditView per AddressField in the ItemWithEntries
 * items. setContacts adds a row for each item, and createItemView builds each row and wires its
 * listeners. Every row creation, including the rows added by setContacts, sets hasNewPeople and
 * notifies newPeopleListener. Removing a row takes its AddressField out of contacts.items.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.detail.ItemWithEntries;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressField;

public class RelativeEditorArrayView extends ObjectListEditor {

    public interface OnNewPeopleAddedListener {
        void onNewPeopleAdded(boolean hasTitle);
    }
    
    /**
     * Holds only the most recently created row.
     */
    PersonNameEditView relationView;

    /**
     * Set to true on every row creation; nothing here sets it back to false.
     */
    boolean hasNewPeople;

    public RelativeEditorArrayView(Context context) {
        super(context);
    }

    public RelativeEditorArrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditItemView createItemView(ViewGroup anchor, Object dataObject) {
        relationView = new PersonNameEditView(context2);
        relationView.setOnClickListenObject(deleteListener);
        relationView.setAnchorView(anchor);
        relationView.setObject(dataObject);
        relationView.setOnClickListenKinofObject(clickListener2);
        hasNewPeople = true;
        // newPeopleListener is called without a null check, so it must be set before setContacts
        // or any other step that adds a row.
        newPeopleListener.onNewPeopleAdded(hasNewPeople);
        return relationView;
    }

    @Override
    protected void onItemRemoved(Object obj) {
        //リスト内削除処理
        if(contacts == null || contacts.items == null) return;
        // The item is removed only if containsItem finds it in contacts.items.
        if(contacts.containsItem((AddressField) obj)){
            contacts.items.remove(obj);
        }
    }

    @Override
    public Object createDefaultItem() {
        return new AddressField();
    }

    @Override
    protected void onLayoutReady() {
        addTitleView.setText(context2.getResources().getString(R.string.text_relative_add));
    }

    @Override
    public void setContacts(ItemWithEntries itemWithEntries) {
        super.setContacts(itemWithEntries);
        // With no item list, no rows are added and the listener is not called.
        if(this.contacts.items == null) return;
        for(AddressField f : this.contacts.items) {
            addItem(f);
        }
    }


    /**
     * Public, and also set through setOnNewPeopleObjectViewAdded.
     */
    public OnNewPeopleAddedListener newPeopleListener;




    /**
     * 入力欄が追加されたときに呼ばれるリスナーを設定する
     * @param listener
     */
    public void setOnNewPeopleObjectViewAdded(OnNewPeopleAddedListener listener) {
        this.newPeopleListener = listener;
    }

}
