/*
 * Edits one e-mail entry of a contact: a kind label and an address, each shown in a
 * SingleLineEditView. bindData shows the stored kind in localized form, and the kind picker
 * replaces only the shown text. bindContacts turns the shown text back into a stored kind with
 * reverseEmailKind and writes the kind and address into the contact's e-mail list. The data object
 * is the base class's dataObject and must be an Emails record.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KindOfPicker;

public class EmailEditItem extends EditItemView2 implements View.OnClickListener {

    private SingleLineEditView kindofView;
    private SingleLineEditView addressView;

    public EmailEditItem(Context context) {
        super(context);
    }

    @Override
    protected void inflateItemView(Context context, ViewGroup root) {
        // The btn_kinof group must exist in edit_email_item, because its listener is set without a
        // null check.
        itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_email_item, root, false);
        addressView = (SingleLineEditView) itemView.findViewById(R.id.txt_add);
        kindofView = (SingleLineEditView) itemView.findViewById(R.id.txt_label);
        ViewGroup kinofBtn = (ViewGroup) itemView.findViewById(R.id.btn_kinof);
        kinofBtn.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        // A null data object leaves the fields untouched.
        Emails emailObj = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Emails) dataObject;
        if (emailObj == null) {
            return;
        }
        // A stored kind takes priority and is shown localized. Otherwise a non-empty label is
        // copied into kind and shown as it is, so the record now carries a kind as well.
        if (emailObj.getKindof() != null && !emailObj.getKindof().equals("")) {
            kindofView.setTextOcr(DataManager2.getInstance(context).localizeEmailKind(emailObj.getKindof()));
        }else if(emailObj.getLabel() != null && !emailObj.getLabel().equals("")){
            emailObj.setKindof(emailObj.getLabel());
            kindofView.setTextOcr(emailObj.getLabel());
        }
        if (emailObj.getAddress() != null && !emailObj.getAddress().equals("")) {
            addressView.setTextOcr(emailObj.getAddress());
        }
    }

    /**
     * Returns an empty string before the views are inflated.
     */
    public String getEmailAddress() {
        if (addressView != null) {
            return addressView.getTextOcr();
        }
        return "";
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_kinof:
                // Only the shown text changes here; the record's kind is updated later, when
                // bindContacts reverses the shown text.
                KindOfPicker.getInstance().showEmailKindPicker(context, new KindOfPicker.OnKindSelectedListener() {
                    @Override
                    public void onSelected(Object label) {
                        kindofView.setTextOcr((String) label);
                    }
                });
                break;
        }
    }

    @Override
    public void setKinofObject(Object obj){
        Log.d("OcrView","MSG kinof select:"+obj);
        Emails emailObj = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Emails)this.dataObject;
        if (emailObj == null) {
            return;
        }
        // Stores the selected object as the record's kind; it must be a String or null, or the
        // cast fails.
        emailObj.setKindof((String) obj);
        DataManager2.getInstance(context).localizeEmailKind(emailObj.getKindof());
    }

    @Override
    public void bindContacts(AppContacts contacts) {
        Emails emailObj = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Emails) dataObject;
        if (emailObj == null) {
            return;
        }
        String label = null;
        // An empty shown kind gives a null kind, which clears any earlier kind on the record.
        if (kindofView.getTextOcr() != null && !kindofView.getTextOcr().equals("")) {
            label = DataManager2.getInstance(context).reverseEmailKind(kindofView.getTextOcr());
        }
        emailObj.setKindof(label);
        emailObj.setAddress(addressView.getTextOcr());
        // The record is appended once: contains compares with equals, so repeated calls do not add
        // a record that is already in the list.
        if (contacts.mEmails == null) {
            contacts.mEmails = new ArrayList<>();
        }
        if (!contacts.mEmails.contains(emailObj)) {
            ((ArrayList) contacts.mEmails).add(emailObj);
        }
    }
}
