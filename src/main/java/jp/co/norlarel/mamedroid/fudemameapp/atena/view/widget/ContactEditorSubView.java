/*
 * Edits the secondary fields of one ItemWithEntries row: a single-line code field, a gender label
 * chosen from a picker, and a birth date chosen from a date dialog, with a clear button.
 * inflateView builds the views and their listeners, and bindData fills them from the item. Empty
 * values show placeholder strings in the txt_no colour, and set values show in txt_yes. Picker and
 * clear actions change only these views, not the item.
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
import jp.co.norlarel.mamedroid.fudemameapp.detail.ItemWithEntries;
import jp.co.norlarel.mamedroid.fudemameapp.export.ItemPicker;
import jp.co.norlarel.mamedroid.fudemameapp.export.TypefaceCache;

public class ContactEditorSubView extends EditItemView {

    /**
     * Receives the item's name text.
     */
    private SingleLineEditView codeEditor;
    private TextView birthdateView;
    private TextView genderView;
    /**
     * Visible only while a real date is shown, and hidden while the placeholder is shown.
     */
    private View birthClearView;

    public ContactEditorSubView(Context context) {
        super(context);
        createView(context, null);
    }

    @Override
    protected void bindData() {
        ItemWithEntries rel = (ItemWithEntries) this.item;
        // With no item, the views keep whatever inflation left in them.
        if (rel == null) {
            return;
        }
        // An empty or null name leaves the editor's current text unchanged instead of clearing it.
        if (!(rel.getName() == null || rel.getName().equals(""))) {
            this.codeEditor.setTextOcr(rel.getName());
        }

        // A stored value is turned into a display label through TypefaceCache. No value shows the
        // gender placeholder.
        if (rel.getDeveloper() == null || rel.getDeveloper().equals("")) {
            this.genderView.setText(R.string.text_relative_gender);
            this.genderView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_no));
        } else {
            this.genderView.setText(TypefaceCache.getInstance(this.context).getGenderLabel(rel.getDeveloper()));
            this.genderView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_yes));
        }

        // When no rating is set, the placeholder is shown and the clear button is hidden.
        // Otherwise the rating text is shown with the clear button visible.
        if (rel.getRating() == null || rel.getRating().equals("") || rel.equals(this.context.getString(R.string.text_relative_born))) {
            this.birthdateView.setText(R.string.text_relative_born);
            this.birthdateView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_no));
            this.birthClearView.setVisibility(View.GONE);
        } else {
            this.birthdateView.setText(rel.getRating());
            this.birthdateView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_yes));
            this.birthClearView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void inflateView(Context context, final ViewGroup container) {
        // Inflated without attaching, so the container supplies the layout params, then added by
        // hand.
        this.rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_contact_item_sub, container, false);
        container.addView(this.rootView);
        this.codeEditor = (SingleLineEditView) this.rootView.findViewById(R.id.txt_code_);
        this.birthdateView = (TextView) this.rootView.findViewById(R.id.txt_birthdate_);
        this.genderView = (TextView) this.rootView.findViewById(R.id.txt_gender_);

        this.rootView.findViewById(R.id.btn_gender_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemPicker.getInstance().showSettingsList(ContactEditorSubView.this.context, new ItemPicker.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        String code = (String) obj;

                        // A null or empty choice, or either gender placeholder string, resets the
                        // label to the placeholder in the no-value colour. Any other string is
                        // shown as chosen.
                        if (!(code == null || code.equals("") || code.equals(ContactEditorSubView.this.context.getString(R.string.text_relative_gender_null)) || code.equals(ContactEditorSubView.this.context.getString(R.string.text_relative_gender)))) {
                            ContactEditorSubView.this.genderView.setText(code);
                            ContactEditorSubView.this.genderView.setTextColor(ContextCompat.getColor(ContactEditorSubView.this.context, R.color.txt_yes));
                        } else {
                            ContactEditorSubView.this.genderView.setText(R.string.text_relative_gender);
                            ContactEditorSubView.this.genderView.setTextColor(ContextCompat.getColor(ContactEditorSubView.this.context, R.color.txt_no));
                        }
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
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based, hence month + 1. For example, year
                        // 1990, month 0 and day 5 give "1990-1-5", with no zero padding.
                        String birthday = String.format("%d-%d-%d", year, month + 1, day);
                        ContactEditorSubView.this.birthdateView.setText(birthday);
                        ContactEditorSubView.this.birthdateView.setTextColor(ContextCompat.getColor(ContactEditorSubView.this.context, R.color.txt_yes));
                        ContactEditorSubView.this.birthClearView.setVisibility(View.VISIBLE);
                    }
                });
                // The context must be an Activity, because its fragment manager hosts the dialog.
                // Any other context fails at this cast.
                picker.show(((Activity) ContactEditorSubView.this.context).getFragmentManager(), "datePicker");
            }
        });
        this.birthClearView = this.rootView.findViewById(R.id.btn_birth_clear_);
        this.birthClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the same placeholder state that bindData uses for a missing rating.
                ContactEditorSubView.this.birthdateView.setText(R.string.text_relative_born);
                ContactEditorSubView.this.birthdateView.setTextColor(ContextCompat.getColor(ContactEditorSubView.this.context, R.color.txt_no));
                ContactEditorSubView.this.birthClearView.setVisibility(View.GONE);
            }
        });
    }

    public ContactEditorSubView(Context context, AttributeSet attrs) {
        // attrs go only to the superclass. createView receives null, as in the single-argument
        // constructor.
        super(context, attrs);
        createView(context, null);
    }
}
