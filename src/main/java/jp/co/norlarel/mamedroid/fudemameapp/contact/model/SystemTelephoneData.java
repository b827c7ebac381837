/*
 * Holds one phone number row of a contact (number, type code and label) and loads all of them for
 * a contact id. ContactRecord.loadDetails calls the loader only when ContactName reports that the
 * contact has a phone number.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class SystemTelephoneData extends ContactDataRow {

    private String number;
    private int type;
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    /**
     * Phone.CONTENT_URI already limits rows to phone data, so the selection needs only the contact
     * id. Returns an empty list, never null, when nothing matches, the cursor is null or the query
     * throws; rows read before a failure are kept.
     */
    public static ArrayList<SystemTelephoneData> loadByContactId(int contactId, ContentResolver contentResolver) {

        ArrayList<SystemTelephoneData> telephoneData = new ArrayList<>();

        try (Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null)
        ) {

            while (cursor != null && cursor.moveToNext()) {

                SystemTelephoneData telephone = new SystemTelephoneData();
                
                telephone.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
                telephone.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                telephone.setNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                telephone.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                // LABEL is the provider's user-defined label text, used with the custom TYPE
                // value; it can be null.
                telephone.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));
                telephoneData.add(telephone);
            }

        } catch (Exception e) {
            AppLog.log(SystemTelephoneData.class.toString(), e.toString());
        }

        return telephoneData;
    }

    public String getLabel() {
        return label;
    }

    public void setType(int type) {
        this.type = type;
    }

}
