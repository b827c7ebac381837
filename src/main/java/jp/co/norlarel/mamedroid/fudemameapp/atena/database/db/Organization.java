/*
 * Adds persistence, contact import, lookup and JSON conversion to the generated organization
 * entity, using the shared DataManager DAO session. checkInsertOrUpdate chooses insert or update
 * by whether contacts_id is set. fromId returns the most recently listed row for a contact.
 * isEmptyData reports whether any text field carries a value. JSON conversion uses Gson with HTML
 * escaping disabled and leaves the local keys out of the output.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.OrganizationDao;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.ContactOrganization;

import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Organization {

    public Organization() {
        super();
    }

    /**
     * Builds an organization from its text fields and display flag, passing null for the two
     * leading arguments of the parent constructor.
     */
    public Organization(final String pName, final String pKana, final String pDept1, final String pDept2, final String pTitle, final Boolean pIsDisplay) {
        super(null, null, pName, pKana, pDept1, pDept2, pTitle, pIsDisplay);
    }

    public Organization(final jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Organization parent) {
        super(parent);
    }

    @Override
    public void delete(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getOrganizationDao().delete(this);
    }

    @Override
    public Long insert(final Context pContext) {
        return DataManager.getInstance(pContext).getDaoSession().getOrganizationDao().insert(this);
    }

    @Override
    public void update(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getOrganizationDao().update(this);
    }

    /**
     * Update when contacts_id is already non-empty. Otherwise attach the given contact id and
     * insert, so the row is linked before it is written.
     */
    public void checkInsertOrUpdate(Context pContext, final String pContact_id) {
        if (!TextUtils.isEmpty(getContacts_id())) {
            update(pContext);
        } else {
            setContacts_id(pContact_id);
            insert(pContext);
        }
    }

    /**
     * Maps the company, phonetic company, department, job description and title onto name, kana,
     * dept1, dept2 and title. Imported organizations start with isDisplay false. A null input
     * returns null.
     */
    public static Organization createFromSystem(Context context, ContactOrganization pContactOrganization) {
        if (pContactOrganization==null) return null;
        Organization organization = new Organization();
        organization.setName(pContactOrganization.getCompany());
        organization.setKana(pContactOrganization.getPhoneticCompany());
        organization.setDept1(pContactOrganization.getDepartment());
        organization.setDept2(pContactOrganization.getJobDescription());
        organization.setTitle(pContactOrganization.getTitle());
        organization.setIsDisplay(false);
        return organization;
    }

    /**
     * Parses with Gson into the generated type and wraps it in this subclass; null input gives
     * null.
     */
    public static Organization fromJson(JSONObject jSonObject) {
       if (jSonObject == null) {
           return null;
       }

       GsonBuilder jHelper = new GsonBuilder();
       jHelper.disableHtmlEscaping();
       jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Organization organization_DAO = jHelper.create().fromJson(jSonObject.toString(),jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Organization.class);

       Organization organization = new Organization(organization_DAO);
       return organization;
   }

    /**
     * Same as fromJson, but also attaches the contact id when parsing produced an entity.
     */
    public static Organization fromJson(JSONObject jSonObject, String pContact_id) {
        Organization organization = fromJson(jSonObject);
        if (organization != null) organization.setContacts_id(pContact_id);
        return organization;
    }

    public static Organization fromId(Context pContext, final String pContact_Id) {
        return getOrganization(pContext, pContact_Id);
    }

    /**
     * Queries all organization rows whose contacts_id matches. When several match, the last one in
     * list order wins; with none, the result is null.
     */
    private static Organization getOrganization(final Context pContext, final String pContact_id) {
        final QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Organization> qb = DataManager.getInstance(pContext).getDaoSession().getOrganizationDao().queryBuilder();
        qb.where(OrganizationDao.Properties.Contacts_id.eq(pContact_id));

        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Organization> organization_DAOs = qb.list();

        return organization_DAOs.size() > 0 ? new Organization(organization_DAOs.get(organization_DAOs.size()-1)) : null;
    }

    /**
     * The given Gson is used when non-null; otherwise one without HTML escaping is built.
     * contacts_id and id are removed from the result, and a parse failure returns null after
     * printing the stack trace.
     */
    public JSONObject toJson(final Gson pJSonDeserializer) {
        Gson jDeserializer = pJSonDeserializer;
        if (jDeserializer == null) {
            GsonBuilder jHelper = new GsonBuilder();
            jHelper.disableHtmlEscaping();
            jDeserializer = jHelper.create();
        }

        String jSonString = jDeserializer.toJson(this);
        JSONObject jSonObject = null;
        try {
            jSonObject = new JSONObject(jSonString);
            jSonObject.remove(OrganizationDao.Properties.Contacts_id.name);

            jSonObject.remove(OrganizationDao.Properties.Id.name);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jSonObject;
    }

    /**
     * True only when name, kana, dept1, dept2 and title are each null or empty; isDisplay is not
     * considered.
     */
    public boolean isEmptyData() {
        return (TextUtils.isEmpty(getName())
                && TextUtils.isEmpty(getKana())
                && TextUtils.isEmpty(getDept1())
                && TextUtils.isEmpty(getDept2())
                && TextUtils.isEmpty(getTitle())
        );
    }
}
