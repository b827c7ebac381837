/*
 * Edits a contact's name fields: last name and its kana, first name and its kana, an honorific
 * suffix, and an optional avatar image. inflateView builds the views and sets the suffix to
 * suffix_default when it is empty. It also sends avatar taps to the kind listener with action 0,
 * and opens the honorific picker from the suffix button. bindData copies the item's values in.
 * This view owns the avatar bitmap: it is recycled when replaced and on detach.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.detail.ItemWithEntries;
import jp.co.norlarel.mamedroid.fudemameapp.export.ItemPicker;

public class ContactEditorView extends EditItemView {

    private SingleLineEditView firstNameEditor;
    private SingleLineEditView firstKanaEditor;
    private SingleLineEditView lastNameEditor;
    private SingleLineEditView lastKanaEditor;
    private SingleLineEditView suffixEditor;
    private ImageView avatarView;
    /**
     * The bitmap currently shown, which this view recycles.
     */
    private Bitmap avatar;

    public ContactEditorView(Context context) {
        super(context);
        createView(context, null);
    }

    @Override
    protected void inflateView(Context context, ViewGroup container) {
        this.rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_contact_item, container, false);
        container.addView(this.rootView);
        LinearLayout layout = (LinearLayout) this.rootView.findViewById(R.id.layout_avatar_);
        this.avatarView = (ImageView) this.rootView.findViewById(R.id.img_avatar_);
        this.lastNameEditor = (SingleLineEditView) this.rootView.findViewById(R.id.txt_lastname_);
        this.lastKanaEditor = (SingleLineEditView) this.rootView.findViewById(R.id.txt_last_kana_);
        this.firstNameEditor = (SingleLineEditView) this.rootView.findViewById(R.id.txt_firstname_);
        this.firstKanaEditor = (SingleLineEditView) this.rootView.findViewById(R.id.txt_first_kana_);
        RelativeLayout suffix_view = (RelativeLayout) this.rootView.findViewById(R.id.gr_suffix_);
        // The layout may lack an avatar image. Both this wiring and setAvatar check for it.
        if (this.avatarView != null) {
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read into a local so the null check and the call see the same listener.
                    // Action code 0 is the only action sent from this view.
                    ObjectListEditor.ItemActionListener listener = kindofListener;
                    if (listener != null) {
                        listener.onAction(ContactEditorView.this, 0);
                    }
                }
            });
        }
        this.suffixEditor = (SingleLineEditView) this.rootView.findViewById(R.id.txt_suffix_);
        // An empty suffix after inflation gets the default. bindData overwrites it only with a
        // non-empty stored value.
        if (TextUtils.isEmpty(this.suffixEditor.getTextOcr())) {
            this.suffixEditor.setTextOcr(getResources().getString(R.string.suffix_default));
        }
        this.rootView.findViewById(R.id.btn_suffix_kinof_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemPicker.getInstance().showHonorifics(ContactEditorView.this.context, new ItemPicker.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        // The chosen honorific replaces the suffix text outright.
                        ContactEditorView.this.suffixEditor.setTextOcr((String) obj);
                    }
                });
            }
        });
    }

    @Override
    protected void bindData() {
        ItemWithEntries contact = (ItemWithEntries) this.item;
        // Without an item, the views keep their inflated contents, including the default suffix.
        if (contact == null) {
            return;
        }
        // Each field is copied only when non-empty, so missing values never blank out current
        // text.
        if (!(contact.getAuthor() == null || contact.getAuthor().equals(""))) {
            this.lastNameEditor.setTextOcr(contact.getAuthor());
        }
        if (!(contact.getYear() == null || contact.getYear().equals(""))) {
            this.lastKanaEditor.setTextOcr(contact.getYear());
        }

        if (!(contact.getGenre() == null || contact.getGenre().equals(""))) {
            this.firstNameEditor.setTextOcr(contact.getGenre());
        }

        if (!(contact.getManufacturer() == null || contact.getManufacturer().equals(""))) {
            this.firstKanaEditor.setTextOcr(contact.getManufacturer());
        }
        if (((ItemWithEntries) item).info != null) {
            ((ItemWithEntries) item).info.getTitle();
        }
        // A stored suffix overrides the default set during inflation.
        if (!(contact.getPlayers() == null || contact.getPlayers().equals(""))) {
            this.suffixEditor.setTextOcr(contact.getPlayers());
        }
    }

    /**
     * The old bitmap is recycled before the new one is stored, so callers hand over ownership and
     * must not reuse a bitmap once it is replaced. Without an avatar image view, the bitmap is
     * neither stored nor shown.
     */
    public void setAvatar(Bitmap avatar) {
        if (this.avatarView != null) {
            if (this.avatar != null) {
                this.avatar.recycle();
            }
            this.avatar = avatar;
            this.avatarView.setImageBitmap(this.avatar);
        }
    }

    @Override
    public void onDetach() {
        if (this.avatar != null) {
            this.avatar.recycle();
            this.avatar = null;
        }
    }

    public ContactEditorView(Context context, AttributeSet attrs) {
        // createView receives null, not attrs. Only the superclass sees the attributes.
        super(context, attrs);
        createView(context, null);
    }
}
