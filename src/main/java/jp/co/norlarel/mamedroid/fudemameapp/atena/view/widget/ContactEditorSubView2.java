/*
 * Edits the code, gender and birth date of an AppContacts record and can write them back. bindData
 * copies the record into the views, and bindContacts copies the view text back into the same bound
 * record. Gender is shown through DataManager2's localized label and stored through its reverse
 * mapping. Placeholder texts count as empty and are written back as "". setInit decides whether
 * the code field is shown.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KindOfPicker;

public class ContactEditorSubView2 extends EditItemView2 {

    private SingleLineEditView codeEditor;
    private TextView birthdateView;
    private TextView genderView;
    private View birthClearView;

    public ContactEditorSubView2(Context context) {
        super(context);
        createItemView(context, null);
    }

    @Override
    protected void bindData() {
        AppContacts contact = (AppContacts) this.dataObject;
        // Without a bound record, the views stay as inflated.
        if (contact == null) {
            return;
        }
        // An empty code leaves the editor's existing text in place.
        if (!(contact.getCode() == null || contact.getCode().equals(""))) {
            this.codeEditor.setTextOcr(contact.getCode());
        }

        if (contact.getGender() == null || contact.getGender().equals("")) {
            this.genderView.setText(R.string.text_relative_gender);
            this.genderView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_no));
        } else {
            // Shows the localized label for the stored gender kind. bindContacts maps it back with
            // reverseGenderKind.
            this.genderView.setText(DataManager2.getInstance(this.context).localizeGenderKind(contact.getGender()));
            this.genderView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_yes));
        }

        // A stored value equal to the birth placeholder text is treated as unset, just like null
        // or "".
        if (contact.getBirthdate() == null || contact.getBirthdate().equals("") || contact.getBirthdate().equals(this.context.getString(R.string.text_relative_born))) {
            this.birthdateView.setText(R.string.text_relative_born);
            this.birthdateView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_no));
            this.birthClearView.setVisibility(View.GONE);
        } else {
            this.birthdateView.setText(contact.getBirthdate());
            this.birthdateView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_yes));
            this.birthClearView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A value of 2 hides the code editor, and any other value shows it. The editor's text is kept
     * either way, and bindContacts still reads it.
     */
    public void setInit(int birthdateValue) {
        if (birthdateValue == 2) {
            this.codeEditor.setVisibility(View.GONE);
        } else {
            this.codeEditor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes into the record held in dataObject, and does nothing when none is bound.
     */
    @Override
    public void bindContacts(AppContacts contacts) {
        AppContacts data = (AppContacts) this.dataObject;
        if (data == null) {
            return;
        }
        // The code is copied as typed, so an empty field stores an empty string.
        data.setCode(this.codeEditor.getTextOcr());
        String gender = this.genderView.getText().toString();
        // The gender placeholder label is stored as "". Any other label goes through
        // reverseGenderKind, the inverse of the mapping bindData used.
        if (gender.equals("") || gender.equals(getResources().getString(R.string.text_relative_gender))) {
            data.setGender("");
        } else {
            data.setGender(DataManager2.getInstance(this.context).reverseGenderKind(gender));
        }
        String birthday = this.birthdateView.getText().toString();
        // For example, the text "1990-1-5" is stored unchanged, while the birth placeholder or ""
        // is stored as "". This matches how bindData reads the value back.
        if (birthday.equals("") || birthday.equals(this.context.getString(R.string.text_relative_born))) {
            data.setBirthdate("");
        } else {
            data.setBirthdate(birthday);
        }
    }

    @Override
    protected void inflateItemView(Context context, final ViewGroup viewGroup) {
        // Inflated without attaching so the container supplies the layout params, then added
        // explicitly.
        this.itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_contact_item_sub2, viewGroup, false);
        viewGroup.addView(this.itemView);
        this.codeEditor = (SingleLineEditView) this.itemView.findViewById(R.id.txt_code);
        this.birthdateView = (TextView) this.itemView.findViewById(R.id.txt_birthdate);
        this.genderView = (TextView) this.itemView.findViewById(R.id.txt_gender);

        this.itemView.findViewById(R.id.btn_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KindOfPicker.getInstance().showAppKindPicker(ContactEditorSubView2.this.context, new KindOfPicker.OnKindSelectedListener() {
                    @Override
                    public void onSelected(Object obj) {
                        String str = (String) obj;
                        // Null, empty or placeholder choices fall through to the reset below. A
                        // real choice is shown in the set colour, and the early return skips the
                        // reset.
                        if (!(str == null || str.equals("") || str.equals(ContactEditorSubView2.this.context.getString(R.string.text_relative_gender_null)) || str.equals(ContactEditorSubView2.this.context.getString(R.string.text_relative_gender)))) {
                            ContactEditorSubView2.this.genderView.setText(str);
                            ContactEditorSubView2.this.genderView.setTextColor(ContextCompat.getColor(ContactEditorSubView2.this.context, R.color.txt_yes));
                            return;
                        }
                        ContactEditorSubView2.this.genderView.setText(R.string.text_relative_gender);
                        ContactEditorSubView2.this.genderView.setTextColor(ContextCompat.getColor(ContactEditorSubView2.this.context, R.color.txt_no));
                    }
                });
            }
        });
        this.birthdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment picker = new DatePickerFragment();
                picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Zero-based picker months need + 1. Month 11 of 2000, day 31, becomes
                        // "2000-12-31", which bindContacts later stores as is.
                        String date = String.format("%d-%d-%d", Integer.valueOf(year), Integer.valueOf(month + 1), Integer.valueOf(day));
                        ContactEditorSubView2.this.birthdateView.setText(date);
                        ContactEditorSubView2.this.birthdateView.setTextColor(ContextCompat.getColor(ContactEditorSubView2.this.context, R.color.txt_yes));
                        ContactEditorSubView2.this.birthClearView.setVisibility(View.VISIBLE);
                    }
                });
                // Requires an Activity context, whose fragment manager shows the dialog.
                picker.show(((Activity) ContactEditorSubView2.this.context).getFragmentManager(), "datePicker");
            }
        });
        this.birthClearView = this.itemView.findViewById(R.id.btn_birth_clear);
        this.birthClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing shows the placeholder, which bindContacts will store as an empty birth
                // date.
                ContactEditorSubView2.this.birthdateView.setText(R.string.text_relative_born);
                ContactEditorSubView2.this.birthdateView.setTextColor(ContextCompat.getColor(ContactEditorSubView2.this.context, R.color.txt_no));
                ContactEditorSubView2.this.birthClearView.setVisibility(View.GONE);
            }
        });
    }

    public ContactEditorSubView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Like the other constructor, it passes null rather than attrs to createItemView.
        createItemView(context, null);
    }
}
