/*
 * Edit row for a person's name: surname, first name, their kana readings and an honorific, each
 * held in a SingleLineEditView. inflateView inflates the layout into rootView and looks up the
 * five fields. It fills the honorific from a string resource when the field is empty and wires a
 * button that opens the shared honorific picker. bindData then copies the non-empty values from
 * the AddressField in item into the matching fields.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.export.ItemPicker;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressField;

public class PersonNameEditView extends EditItemView {

    public SingleLineEditView firstNameView;
    public SingleLineEditView firstKanaView;
    public SingleLineEditView lastNameView;
    public SingleLineEditView lastKanaView;
    public SingleLineEditView honorificView;

    public PersonNameEditView(Context context) {
        super(context);
    }

    @Override
    protected void inflateView(Context parent, ViewGroup viewGroup) {
        this.rootView = (ViewGroup) LayoutInflater.from(parent).inflate(R.layout.relative_view_layout, viewGroup, false);
        this.lastNameView = (SingleLineEditView) this.rootView.findViewById(R.id.txt_last_name);
        this.lastKanaView = (SingleLineEditView) this.rootView.findViewById(R.id.txt_last_kana);
        this.firstNameView = (SingleLineEditView) this.rootView.findViewById(R.id.txt_first_name);
        this.firstKanaView = (SingleLineEditView) this.rootView.findViewById(R.id.txt_first_kana);
        this.honorificView = (SingleLineEditView) this.rootView.findViewById(R.id.txt_people_honorific);

        RelativeLayout honorificLayout = (RelativeLayout) rootView.findViewById(R.id.gr_honorific);
        ViewGroup honorific_kinof = (ViewGroup) this.rootView.findViewById(R.id.btn_honorific_kinof);

        // Default honorific when none is set
        if (TextUtils.isEmpty(honorificView.getTextOcr())) {
            honorificView.setTextOcr(getResources().getString(R.string.text_honorific));
        }

        // The picked string replaces the honorific text directly; item is not updated here.
        honorific_kinof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemPicker.getInstance().showHonorifics(context, new ItemPicker.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object items) {
                        String str = (String) items;
                        honorificView.setTextOcr(str);
                    }
                });
            }
        });
    }

    @Override
    protected void bindData() {
        // A null item leaves every field as it is.
        AddressField addressField = (AddressField) this.item;
        if (addressField == null) {
            return;
        }

        // Each value is copied only when it is non-null and non-empty. For example, a record with
        // an empty honorific keeps the default that inflateView put in, and an empty surname
        // leaves whatever text the field already holds.
        if (addressField.getLastName() != null && !addressField.getLastName().equals("")) {
            this.lastNameView.setTextOcr(addressField.getLastName());
        }
        if (addressField.getLastKana() != null && !addressField.getLastKana().equals("")) {
            this.lastKanaView.setTextOcr(addressField.getLastKana());
        }

        if (addressField.getFirstName() != null && !addressField.getFirstName().equals("")) {
            this.firstNameView.setTextOcr(addressField.getFirstName());
        }
        if (addressField.getFirstKana() != null && !addressField.getFirstKana().equals("")) {
            this.firstKanaView.setTextOcr(addressField.getFirstKana());
        }
        if (addressField.getHonorific() != null && !addressField.getHonorific().equals("")) {
            this.honorificView.setTextOcr(addressField.getHonorific());
        }
    }

    @Override
    public void setKindOfObject(Object object) {
        Log.d("OcrView", "MSG kinof select:" + object);

    }
}
