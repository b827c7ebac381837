/*
 * Edits one related person's name, kana and honorific, plus birthdate and gender outside OEM
 * builds, backed by the joint-names record held in dataObject. inflateItemView builds the fields
 * and their pickers, bindData copies the record into the views, and bindContacts reads the views
 * back into the record and attaches it to the contact. An empty birthdate or gender is shown as a
 * placeholder string in the "no value" colour. The displayed text therefore doubles as state:
 * bindContacts turns a placeholder back into an empty string. In OEM builds those two controls are
 * hidden, and neither bind step touches those record fields.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KindOfPicker;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class RelativeEditView extends EditItemView2 {

    private TextView birthdateView;
    /**
     * Visible only while birthdateView holds a real date rather than the placeholder.
     */
    private View birthClearButton;
    private TextView genderView;
    public SingleLineEditView lastNameView;
    public SingleLineEditView lastKanaView;
    public SingleLineEditView firstNameView;
    public SingleLineEditView firstKanaView;
    public SingleLineEditView honorificView;
    public RelativeLayout honorificLayout;
    
    public RelativeEditView(Context context) {
        super(context);
    }

    @Override
    protected void bindData() {
        // dataObject must be set before binding; with no record there is nothing to show, so the
        // views keep their current text.
        JointNames jointNames = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.JointNames) dataObject;
        if (jointNames == null) {
            return;
        }

        // Null or empty values are skipped rather than written, so a field keeps what it had; for
        // example, the default honorific set during inflation survives an empty suffix.
        if (jointNames.getLastname() != null && !jointNames.getLastname().equals("")) {
            lastNameView.setTextOcr(jointNames.getLastname());
        }

        if (jointNames.getLastkana() != null && !jointNames.getLastkana().equals("")) {
            lastKanaView.setTextOcr(jointNames.getLastkana());
        }

        if (jointNames.getFirstname() != null && !jointNames.getFirstname().equals("")) {
            firstNameView.setTextOcr(jointNames.getFirstname());
        }

        if (jointNames.getFirstkana() != null && !jointNames.getFirstkana().equals("")) {
            firstKanaView.setTextOcr(jointNames.getFirstkana());
        }

        if (jointNames.getSuffix() != null && !jointNames.getSuffix().equals("")) {
            honorificView.setTextOcr(jointNames.getSuffix());
        }

        // Birthdate and gender are only bound outside OEM builds, where inflateItemView leaves
        // those views visible.
        if (!EditorUtils.isOemPackage(context)) {
            // 誕生日
            if (!TextUtils.isEmpty(jointNames.getBirthdate()) && !jointNames.getBirthdate().equals(context.getString(R.string.text_relative_born))) {
                birthdateView.setText(jointNames.getBirthdate());
                birthdateView.setTextColor(ContextCompat.getColor(context, R.color.txt_yes));
                birthClearButton.setVisibility(View.VISIBLE);
            } else {
                birthdateView.setText(R.string.text_relative_born);
                birthdateView.setTextColor(ContextCompat.getColor(context, R.color.txt_no));
                birthClearButton.setVisibility(View.GONE);
            }

            // 性別
            if (!TextUtils.isEmpty(jointNames.getGender())) {
                // The stored gender kind is shown as a localized label; bindContacts maps it back
                // with reverseGenderKind.
                genderView.setText(DataManager2.getInstance(context).localizeGenderKind(jointNames.getGender()));
                genderView.setTextColor(ContextCompat.getColor(context, R.color.txt_yes));
            } else {
                genderView.setText(R.string.text_relative_gender);
                genderView.setTextColor(ContextCompat.getColor(context, R.color.txt_no));
            }
        }
    }

    @Override
    public void setKinofObject(Object obj) {
		// Only logs the selection; the pickers in this view write their results straight into the
		// views instead.
		Log.d("OcrView", "MSG kinof select:" + obj);
	}

	@Override
	public void bindContacts(AppContacts contactData) {

        JointNames jointNames = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.JointNames) dataObject;
        if (jointNames == null) {
            return;
        }

        // All name fields are written back even when empty, unlike bindData, which skips empty
        // values.
        jointNames.setLastname(lastNameView.getTextOcr());

        jointNames.setLastkana(lastKanaView.getTextOcr());

        jointNames.setFirstname(firstNameView.getTextOcr());

        jointNames.setFirstkana(firstKanaView.getTextOcr());

        jointNames.setSuffix(honorificView.getTextOcr());

        if (!EditorUtils.isOemPackage(context)) {
            // 誕生日
            String birthText = birthdateView.getText().toString();
            // The placeholder is never saved: both "" and the placeholder become an empty
            // birthdate.
            if (birthText.equals("") || birthText.equals(context.getString(R.string.text_relative_born))) {
                birthText = "";
            }
            jointNames.setBirthdate(birthText);

            // 性別
            String genderText = genderView.getText().toString();
            // The placeholder maps to an empty gender; any other label is turned back into a
            // stored kind, the inverse of bindData's localizeGenderKind.
            if (genderText.equals("") || genderText.equals(getResources().getString(R.string.text_relative_gender))) {
                genderText = "";
            } else {
                genderText = DataManager2.getInstance(context).reverseGenderKind(genderText);
            }
            jointNames.setGender(genderText);
        }

        // The contact's list is created on first use.
        if (contactData.mJointNames == null) {
            contactData.mJointNames = new ArrayList<>();
        }

        // bindContacts can run more than once on the same record; the contains check keeps it from
        // being added twice, using the record class's equality.
        if (!contactData.mJointNames.contains(jointNames)) {
            ((ArrayList) contactData.mJointNames).add(jointNames);
        }
    }

    @Override
    protected void inflateItemView(Context context, ViewGroup group) {
        // The layout is inflated without attaching it to group; the caller is left to add
        // itemView.
        itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_relative_item2, group, false);
        
        lastNameView = (SingleLineEditView) itemView.findViewById(R.id.txt_last_name);
        lastKanaView = (SingleLineEditView) itemView.findViewById(R.id.txt_last_kana);
        firstNameView = (SingleLineEditView) itemView.findViewById(R.id.txt_first_name);
        firstKanaView = (SingleLineEditView) itemView.findViewById(R.id.txt_first_kana);

        honorificView = (SingleLineEditView) itemView.findViewById(R.id.txt_people_honorific);
        honorificLayout = (RelativeLayout) itemView.findViewById(R.id.gr_honorific);
        ViewGroup honorificKindof = (ViewGroup) itemView.findViewById(R.id.btn_honorific_kinof);
        
        // A fresh view starts with the default honorific; bindData replaces it only when the
        // record has a non-empty suffix.
        if (TextUtils.isEmpty(honorificView.getTextOcr())) {
            honorificView.setTextOcr(getResources().getString(R.string.suffix));
        }

        honorificKindof.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The picked value replaces the honorific text as a plain string.
                KindOfPicker.getInstance().showHonorificPicker(RelativeEditView.this.context, new KindOfPicker.OnKindSelectedListener() {

                    @Override
                    public void onSelected(Object result) {
                        honorificView.setTextOcr((String) result);
                    }

                });
            }
        });

        if (!EditorUtils.isOemPackage(this.context)) {
            // 誕生日選択
            birthdateView = (TextView) itemView.findViewById(R.id.txt_people_birthdate);
            birthClearButton = itemView.findViewById(R.id.btn_birth_clear);

            // 性別kindof
            genderView = (TextView) itemView.findViewById(R.id.txt_people_gender);
            ViewGroup genderKindof = (ViewGroup) itemView.findViewById(R.id.btn_people_gender);
            genderKindof.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    KindOfPicker.getInstance().showAppKindPicker(RelativeEditView.this.context, new KindOfPicker.OnKindSelectedListener() {

                        @Override
                        public void onSelected(Object result) {
                            String str = (String) result;
                            // Choosing the placeholder or the "no gender" entry resets the view to
                            // the placeholder in the "no value" colour, which bindContacts then
                            // saves as empty.
                            if (!TextUtils.isEmpty(str) && !str.equals(RelativeEditView.this.context.getString(R.string.text_relative_gender)) && !str.equals(RelativeEditView.this.context.getString(R.string.text_relative_gender_null))) {
                                genderView.setText(str);
                                genderView.setTextColor(ContextCompat.getColor(RelativeEditView.this.context, R.color.txt_yes));
                            } else {
                                genderView.setText(R.string.text_relative_gender);
                                genderView.setTextColor(ContextCompat.getColor(RelativeEditView.this.context, R.color.txt_no));
                            }
                        }
                    });
                }
            });


            // 誕生日
            birthdateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerFragment fragment1 = new DatePickerFragment();
                    fragment1.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker dp, int year, int month, int day) {
                            // DatePicker months are zero-based, hence the +1; year 2001, month 0,
                            // day 5 gives "2001-1-5", with no zero padding.
                            String dateStr = String.format("%d-%d-%d", year, month + 1, day);

                            birthdateView.setText(dateStr);
                            birthdateView.setTextColor(ContextCompat.getColor(RelativeEditView.this.context, R.color.txt_yes));
                            birthClearButton.setVisibility(View.VISIBLE);
                        }
                    });
                    // The cast requires this view's context to be an Activity, or a
                    // ClassCastException is thrown.
                    fragment1.show(((Activity) RelativeEditView.this.context).getFragmentManager(), "datePicker");
                }
            });

            // 誕生日クリアボタン
            birthClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing restores the placeholder, which bindContacts stores as an empty
                    // birthdate.
                    birthdateView.setText(R.string.text_relative_born);
                    birthdateView.setTextColor(ContextCompat.getColor(RelativeEditView.this.context, R.color.txt_no));
                    birthClearButton.setVisibility(View.GONE);
                }
            });
        } else {
            // In OEM builds the views are still looked up so the fields are not null, but they are
            // hidden and get no listeners.
            birthdateView = (TextView) itemView.findViewById(R.id.txt_people_birthdate);
            birthdateView.setVisibility(View.GONE);
            birthClearButton = itemView.findViewById(R.id.btn_birth_clear);
            birthClearButton.setVisibility(View.GONE);
            genderView = (TextView) itemView.findViewById(R.id.txt_people_gender);
            genderView.setVisibility(View.GONE);
            ViewGroup genderKindof = (ViewGroup) itemView.findViewById(R.id.btn_people_gender);
            genderKindof.setVisibility(View.GONE);
        }
    }
}
