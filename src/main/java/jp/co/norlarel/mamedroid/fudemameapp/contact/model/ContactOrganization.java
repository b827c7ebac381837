/*
 * Holds one organization row of a contact (company, department, title, job description and
 * phonetic company name) and loads all such rows for a contact from the contacts Data table.
 * loadByContactId walks the cursor, builds one object per row through its setters and collects
 * them in provider order. ContactRecord.loadDetails keeps only the first element.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class ContactOrganization extends ContactDataRow {

    private String  company;
    /**
     * Filled from the provider's Organization.PHONETIC_NAME column.
     */
    private String  phoneticCompany;
    private String  department;
    private String  jobDescription;
    private String  title;

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public String getPhoneticCompany() {
        return phoneticCompany;
    }

    public String getTitle() {
        return title;
    }

    /** いらない */
    public void setLabel(String label) {

    }

    /** いらない */
    public void setPrimary(boolean primary) {

    }

    /** いらない */
    public void setType(int type) {

    }

    /** いらない */
    public void setOfficeLocation(String officeLocation) {

    }

    /** いらない */
    public void setPhoneticComment(String phoneticComment) {

    }

    /** いらない */
    public void setSymbol(String symbol) {

    }

    public void setPhoneticCompany(String phoneticCompany) {
        this.phoneticCompany = phoneticCompany;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Never returns null: with no matching rows, a null cursor or a failing query the list is
     * empty, and if a row read throws midway, the rows already added are kept.
     */
    public static ArrayList<ContactOrganization> loadByContactId(long contactId, ContentResolver contentResolver) {

        ArrayList<ContactOrganization> organizations = new ArrayList<>();

        // Order must match the selection string below: contact id for the first placeholder,
        // mimetype for the second. Swapping them would match no rows.
        String[] args= {
                String.valueOf(contactId),
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
        };

        // Queries the generic Data URI with a null projection, so every column is returned and
        // each one is looked up by name with getColumnIndex.
        try (Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                "contact_id = ? AND mimetype = ?", args, null)
        ) {

            // The null check makes a null cursor behave like an empty result rather than throwing.
            while (cursor != null && cursor.moveToNext()) {

                ContactOrganization organization = new ContactOrganization();

                organization.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
                organization.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                organization.setRawContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID)));
                organization.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE)));
                organization.setCompany(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                organization.setDepartment(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)));
                organization.setTitle(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
                organization.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.LABEL)));
                // IS_PRIMARY is stored as an integer, so any nonzero value counts as primary.
                organization.setPrimary(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY)) != 0);
                organization.setPhoneticCompany(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME)));
                organization.setJobDescription(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION)));
                organization.setSymbol(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.SYMBOL)));
                organization.setOfficeLocation(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION)));
                organization.setPhoneticComment(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE)));

                // Each row becomes its own object, so duplicates in the provider appear as
                // separate list entries.
                organizations.add(organization);
            }

        } catch (Exception e) {
            // Logged with a fixed tag and swallowed; the partly built list is still returned.
            AppLog.log("Failed at Organization#loadDBSystem", e.toString());
        }

        return organizations;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

}
