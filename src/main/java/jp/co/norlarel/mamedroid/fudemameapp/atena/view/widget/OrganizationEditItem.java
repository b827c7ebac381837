/*
 * Edits a contact's organization: name, kana, two departments and a title. bindData fills the five
 * fields from the Organization in dataObject and hides them all when there is none. bindContacts
 * copies the field texts back into contacts.mOrganization. The fields are looked up in
 * inflateItemView, which must run before either method.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Organization;

public class OrganizationEditItem extends EditItemView2 {

    public SingleLineEditView nameView;
    public SingleLineEditView kanaView;
    public SingleLineEditView department1View;
    public SingleLineEditView department2View;
    public SingleLineEditView titleView;
    private ImageView addButton3;

    public OrganizationEditItem(Context context) {
        super(context);
        createItemView(context, null);
    }

    @Override
    public void bindContacts(AppContacts contacts) {
        // Creates the organization on the first write. All five texts are copied even when empty,
        // overwriting the previous values.
        if (contacts.mOrganization == null) {
            contacts.mOrganization = new Organization();
        }
        contacts.mOrganization.setName(nameView.getTextOcr());
        contacts.mOrganization.setKana(kanaView.getTextOcr());
        contacts.mOrganization.setDept1(department1View.getTextOcr());
        contacts.mOrganization.setDept2(department2View.getTextOcr());
        contacts.mOrganization.setTitle(titleView.getTextOcr());
    }

    @Override
    protected void inflateItemView(Context context, ViewGroup root) {
        itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_organization_item2, root, false);
        nameView = (SingleLineEditView) itemView.findViewById(R.id.organization_name);
        kanaView = (SingleLineEditView) itemView.findViewById(R.id.organization_kana);
        department1View = (SingleLineEditView) itemView.findViewById(R.id.organization_depart1);
        department2View = (SingleLineEditView) itemView.findViewById(R.id.organization_depart2);
        titleView = (SingleLineEditView) itemView.findViewById(R.id.organization_title);
        addButton3 = (ImageView) itemView.findViewById(R.id.btn_add);
    }

    @Override
    protected void bindData() {
        Organization org = (Organization) dataObject;
        // Example: with a null dataObject, a blank Organization is used, all five fields are
        // hidden and the add button is not selected.
        boolean hasData = true;
        if (org == null) {
            hasData = false;
            org = new Organization("", "", "", "", "", false);
        }

        // A null field leaves the view's current text as it is instead of clearing it.
        if (org.getName() != null) {
            nameView.setTextOcr(org.getName());
        }
        if (org.getKana() != null) {
            kanaView.setTextOcr(org.getKana());
        }
        if (org.getDept1() != null) {
            department1View.setTextOcr(org.getDept1());
        }
        if (org.getDept2() != null) {
            department2View.setTextOcr(org.getDept2());
        }
        if (org.getTitle() != null) {
            titleView.setTextOcr(org.getTitle());
        }

        this.setContentVisible(hasData);
    }

    /**
     * Ignores the kind selection.
     */
    @Override
    public void setKinofObject(Object obj) {

    }

    /**
     * The add button's selected state mirrors the fields: selected when they show. btn_add must
     * exist in the layout, because addButton3 is used without a null check.
     */
    public void setContentVisible(boolean visible) {
        int newV = visible ? View.VISIBLE : View.GONE;
        nameView.setVisibility(newV);
        kanaView.setVisibility(newV);
        department1View.setVisibility(newV);
        department2View.setVisibility(newV);
        titleView.setVisibility(newV);
        addButton3.setSelected(visible);
    }
}
