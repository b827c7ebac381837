/*
 * Reads a contact's structured-name data row from the Android contacts provider into one object
 * and exposes the name parts it keeps. loadByContactId fills the object through setters,
 * substitutes an app string resource when the stored suffix is empty, and records whether the
 * contact has a phone number. ContactRecord.loadDetails calls it first and reads hasPhoneNumber to
 * decide whether phones are loaded at all.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

/** 連絡先の名前 */
public class ContactName extends ContactDataRow {

    private String givenName;
    private String familyName;
    private String suffix;
    private String phoneticGivenName;
    private String phoneticFamilyName;
    
    /**
     * Set only inside loadByContactId, straight from the row, since there is no setter; it stays
     * false on a fresh object or when parsing the column fails, which makes ContactRecord skip
     * loading phones.
     */
    private boolean hasPhoneNumber;

    /**
     * Returns null when the cursor is null, when no name row matches, or when the query itself
     * throws. Selection args are bound in placeholder order: mimetype first, then contact id.
     */
    public static ContactName loadByContactId(Context context, int contactId, ContentResolver contentResolver) {

        ContactName contactName = null;
        
        try (Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + "= ?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, String.valueOf(contactId)},
                null)
        ) {
            // Only the first matching row is read; any further name rows of the same contact are
            // ignored.
            if (cursor != null && cursor.moveToNext()) {

                // Once created, the object is returned even if a later column read throws, so a
                // caller may get a partly filled name.
                contactName = new ContactName();

                contactName.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID)));
                contactName.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID)));
                contactName.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
                contactName.setPhoneticDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FULL_NAME_STYLE)));
                contactName.setGivenName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                contactName.setFamilyName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                contactName.setPrefix(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)));
                contactName.setMiddleName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));

                String suffix = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                // TextUtils.isEmpty treats null and "" alike, so a contact with no suffix gets the
                // localized default from resources instead. For example, a row with SUFFIX null
                // yields the string of R.string.suffix.
                if (!TextUtils.isEmpty(suffix)) {
                    contactName.setSuffix(suffix);
                } else {
                    contactName.setSuffix(context.getResources().getString(R.string.suffix));
                }

                contactName.setPhoneticGivenName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)));
                contactName.setPhoneticSuffix(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_NAME_STYLE)));
                contactName.setPhoneticMiddleName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)));
                contactName.setPhoneticFamilyName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)));

                // The column arrives as a string such as "1" or "0", and "1" gives true. A null
                // value makes parseInt throw, which the catch below logs, leaving the flag false.
                contactName.hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;
            }

        } catch (Exception e) {
            // Errors are logged and swallowed, so callers never see an exception from this method.
            AppLog.log(ContactName.class.toString(), e.toString());
        }

        return contactName;
    }

    public String getFamilyName() {
        return familyName;
    }
    
    public String getGivenName() {
        return givenName;
    }


    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }
    public String getPhoneticGivenName() {
        return phoneticGivenName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setPhoneticGivenName(String phoneticGivenName) {
        this.phoneticGivenName = phoneticGivenName;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPhoneticFamilyName() {
        return phoneticFamilyName;
    }

    public void setPhoneticFamilyName(String phoneticFamilyName) {
        this.phoneticFamilyName = phoneticFamilyName;
    }

    public boolean hasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setDisplayName(String displayName) {
        
    }

    public void setPhoneticDisplayName(String phoneticDisplayName) {
        
    }

    public void setMiddleName(String middleName) {
        
    }

    public void setPhoneticMiddleName(String phoneticMiddleName) {
        
    }

    public void setPhoneticSuffix(String phoneticSuffix) {
        
    }

    public void setPrefix(String prefix) {
        
    }
}
