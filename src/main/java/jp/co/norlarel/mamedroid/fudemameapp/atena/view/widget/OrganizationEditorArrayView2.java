/*
 * Edits the contact's single organization, shown as at most one row. Creating the row hides the
 * add area, and removing the row shows it again and clears mOrganization. This keeps mOrganization
 * and the visible row in step.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Organization;

public class OrganizationEditorArrayView2 extends ContactListEditor {

    public OrganizationEditorArrayView2(Context context) {
        super(context);
    }

    public OrganizationEditorArrayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditItemView2 createChildView(ViewGroup anchor, Object dataObject) {
        // A blank Organization from bindViews becomes the contact's organization only if none is
        // set, so an existing one is never replaced here.
        if (contacts.mOrganization == null) contacts.mOrganization = (Organization) dataObject;
        EditItemView2 itemView = new OrganizationEditItem(context3);
        itemView.setOnClickListenObject(deleteListener);
        itemView.setAnchorView(anchor);
        itemView.setObject(dataObject);
        itemView.setOnClickListenKinofObject(clickListener3);

        // Hiding the add area means a second organization row cannot be requested while one
        // exists.
        ViewGroup vg = rootView.findViewById(R.id.gr_add_space);
        if (vg != null) vg.setVisibility(View.GONE);

        return itemView;
    }

    @Override
    protected void onItemRemoved(Object obj) {
        // Shows the add area again and clears contacts.mOrganization.
        contacts.mOrganization = null;
        ViewGroup vg = rootView.findViewById(R.id.gr_add_space);
        if (vg != null) vg.setVisibility(View.VISIBLE);
    }

    @Override
    public Object bindViews() {
        return new Organization();
    }

    @Override
    protected void onLayoutReady() {
        if (addTitleView != null) {
            addTitleView.setText(context3.getResources().getString(R.string.text_organization));
        }
    }

    @Override
    public void setContacts(AppContacts appContacts) {
        super.setContacts(appContacts);
        // The organization is taken from the argument. A row is added only when one exists, and
        // that row hides the add area.
        this.contacts.mOrganization = appContacts.mOrganization;
        if (this.contacts.mOrganization == null) return;

        addItem(this.contacts.mOrganization);
    }


}
