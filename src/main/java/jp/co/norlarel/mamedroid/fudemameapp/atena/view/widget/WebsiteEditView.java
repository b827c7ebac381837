/*
 * Edits one web address entry, a URL plus a kind label, backed by the web URL record held in
 * dataObject. inflateItemView builds the two fields and a button that opens the web-kind picker.
 * bindData fills the fields from the record, showing the stored kind as a localized label.
 * bindContacts writes the fields back, translating the label into a kind, and adds the record to
 * the contact's URL list once.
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
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Weburls;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KindOfPicker;

public class WebsiteEditView extends EditItemView2 implements View.OnClickListener {

    private SingleLineEditView urlView;
    private SingleLineEditView labelView;

    public WebsiteEditView(Context context) {
        super(context);
    }

    @Override
    protected void inflateItemView(Context context, ViewGroup group) {
        itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_website_item, group, false);
        urlView = (SingleLineEditView) itemView.findViewById(R.id.txt_add);
        labelView = (SingleLineEditView) itemView.findViewById(R.id.txt_label);

        ViewGroup kindofButton = (ViewGroup) itemView.findViewById(R.id.btn_kinof);
        // This anonymous listener is what btn_kinof gets here; the picker result goes straight
        // into the label field.
        kindofButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KindOfPicker.getInstance().showWebKindPicker(WebsiteEditView.this.context, new KindOfPicker.OnKindSelectedListener() {

                    @Override
                    public void onSelected(Object result) {
                        labelView.setTextOcr((String) result);
                    }
                });
            }
        });
    }

    @Override
    protected void bindData() {
        Weburls weburls = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Weburls) dataObject;
        if (weburls == null) {
            return;
        }

        // A stored kind takes precedence; without one, the free-text label is shown and copied
        // into the kind, so the record changes during binding.
        if (weburls.getKindof() != null && !weburls.getKindof().equals("")) {
            labelView.setTextOcr(DataManager2.getInstance(context).localizeWebKind(weburls.getKindof()));
        } else if (weburls.getLabel() != null && !weburls.getLabel().equals("")) {
            weburls.setKindof(weburls.getLabel());
            labelView.setTextOcr(weburls.getLabel());
        }

        // An empty URL is skipped, leaving the field's current text.
        if (weburls.getUrl() != null && !weburls.getUrl().equals("")) {
            urlView.setTextOcr(weburls.getUrl());
        }
    }

    /**
     * Returns an empty string until inflateItemView has created the field.
     */
    public String getWebUrl() {
        if (urlView != null) {
            return urlView.getTextOcr();
        }
        return "";
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only btn_kinof is handled; clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.btn_kinof:
                KindOfPicker.getInstance().showWebKindPicker(context, new KindOfPicker.OnKindSelectedListener() {

                    @Override
                    public void onSelected(Object result) {
                        labelView.setTextOcr((String) result);
                    }
                });
                break;
        }
    }

    @Override
    public void setKinofObject(Object obj) {
        Log.d("OcrView", "MSG kinof select:" + obj);

        Weburls weburls = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Weburls) dataObject;
        if (weburls == null) {
            return;
        }

        // The picked value is stored on the record as its kind exactly as received.
        weburls.setKindof((String) obj);
        DataManager2.getInstance(context).localizeWebKind(weburls.getKindof());
    }

    @Override
    public void bindContacts(AppContacts contactData) {
        Weburls weburl = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Weburls) dataObject;
        if (weburl == null) {
            return;
        }

        // An empty label saves a null kind rather than an empty string; otherwise the label goes
        // back to a stored kind through reverseWebKind.
        String kindStr = null;
        if (labelView.getTextOcr() != null && !labelView.getTextOcr().equals("")) {
            kindStr = DataManager2.getInstance(context).reverseWebKind(labelView.getTextOcr());
        }
        weburl.setKindof(kindStr);
        weburl.setUrl(urlView.getTextOcr());

        // The contact's list is created on first use.
        if (contactData.mWeburls == null) {
            contactData.mWeburls = new ArrayList<>();
        }

        // The contains check keeps repeated bindContacts calls from adding the same record twice.
        if (!contactData.mWeburls.contains(weburl)) {
            ((ArrayList) contactData.mWeburls).add(weburl);
        }
    }
}
