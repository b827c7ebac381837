/*
 * Edit row for one telephone entry: a number field and a kind label, backed by a Telephones record
 * in dataObject. inflateItemView swaps in the phone layout and routes its kind button to onClick,
 * which opens the telephone-kind picker and writes the choice into the label. bindData fills the
 * fields from the record and shows the stored kind in localized form. bindContacts works the other
 * way: it maps the label back to a stored kind, copies the number and adds the record to the
 * contact's telephone list.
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
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KindOfPicker;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;

public class PhoneNumberEditView extends EditItemView2 implements View.OnClickListener{
    private SingleLineEditView numberView;
    private SingleLineEditView labelView;

    public PhoneNumberEditView(Context context) {
        super(context);
    }

        @Override
        protected void inflateItemView(Context parent, ViewGroup viewGroup) {
            itemView = (ViewGroup) LayoutInflater.from(parent).inflate(R.layout.edit_phone_number_item, viewGroup, false);
            numberView = (SingleLineEditView) itemView.findViewById(R.id.txt_add);
            labelView = (SingleLineEditView) itemView.findViewById(R.id.txt_label);
            ViewGroup viewGroup2 = (ViewGroup) itemView.findViewById(R.id.btn_kinof);
            viewGroup2.setOnClickListener(this);
    }


    @Override
    protected void bindData() {
        // With a null record, the fields keep their current text.
        Telephones telephones = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones) this.dataObject;
        if (telephones == null) {
            return;
        }

        // A stored kind takes priority and is shown localized; otherwise a free label is copied
        // into kindof and shown as is. Example: kindof empty and label "Office" gives kindof
        // "Office", and the label field shows "Office".
        if (telephones.getKindof() != null && !telephones.getKindof().equals("")) {
            this.labelView.setTextOcr(DataManager2.getInstance(context).localizeTelKind(telephones.getKindof()));
        } else if (telephones.getLabel() != null && !telephones.getLabel().equals("")) {
            telephones.setKindof(telephones.getLabel());
            this.labelView.setTextOcr(telephones.getLabel());
        }
        if (telephones.getNumber() != null && !telephones.getNumber().equals("")) {
            this.numberView.setTextOcr(telephones.getNumber());
        }
    }

    /**
     * Returns "" until the row is inflated; after that it returns the field's current text.
     */
    public String getPhoneNumber() {
        String phoneNumber = "";
        if (this.numberView != null) {
            phoneNumber = this.numberView.getTextOcr();
        }
        return phoneNumber;
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_kinof) {
            // The choice is shown in the label only; the record's kind is set later, when
            // bindContacts applies reverseTelKind to the label.
            KindOfPicker.getInstance().showTelKindPicker(context, new KindOfPicker.OnKindSelectedListener() {
                @Override
                public void onSelected(Object obj) {
                        String telKind = (String) obj;
                        labelView.setTextOcr(telKind);

                }
            });
        }
    }

    @Override
    public void setKinofObject(Object object) {
        Log.d("OcrView", "MSG kinof select:" + object);
        Telephones telephones = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones) this.dataObject;
        if (telephones == null) {
            return;
        }

        telephones.setKindof((String)object);
        DataManager2.getInstance(this.context).localizeTelKind(telephones.getKindof());
    }

    @Override
    public void bindContacts(AppContacts appContacts) {
        Telephones telephones = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones) this.dataObject;
        if (telephones == null) {
            return;
        }

        // Reverses bindData: the displayed, localized label is mapped back to a stored kind, and
        // an empty label stores null.
        String telKind = this.labelView.getTextOcr();
        if (telKind != null && !telKind.equals("")) {
            telKind = DataManager2.getInstance(this.context).reverseTelKind(this.labelView.getTextOcr());
        } else {
            telKind = null;
        }
        telephones.setKindof(telKind);
        telephones.setNumber(this.numberView.getTextOcr());
        // appContacts must be non-null. The list is created on first use, and contains relies on
        // Telephones equality, so calling bindContacts twice for the same record does not add it
        // twice.
        if (appContacts.mTelephones == null) {
            appContacts.mTelephones = new ArrayList();
        }
        if (!appContacts.mTelephones.contains(telephones)) {
            appContacts.mTelephones.add(telephones);
        }
    }
}
