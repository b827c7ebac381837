/*
 * Holds one website row of a contact (URL, type code and label) and loads all website rows for a
 * contact id from the contacts Data table into a list that ContactRecord stores as is.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class SystemWeburlData extends ContactDataRow {

    private int type;
    private String url;
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Unlike the phone loader, this queries the generic Data URI, so the Website mimetype is added
     * to the selection as a quoted literal beside the bound contact id. A null cursor, no match or
     * a failing query all yield an empty list, never null.
     */
    public static ArrayList<SystemWeburlData> loadByContactId(int contactId, ContentResolver contentResolver) {

        ArrayList<SystemWeburlData> webUrlData = new ArrayList<>();

        try (Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ?  and " + ContactsContract.CommonDataKinds.Website.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'",
                new String[]{String.valueOf(contactId)},
                null)
        ) {

            while (cursor != null && cursor.moveToNext()) {

                SystemWeburlData urlData = new SystemWeburlData();
                
                urlData.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website._ID)));
                urlData.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.CONTACT_ID)));
                urlData.setUrl(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)));
                urlData.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)));
                urlData.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL)));

                // Rows are added in cursor order; rows read before an exception stay in the list.
                webUrlData.add(urlData);
            }

        } catch (Exception e) {
            AppLog.log(SystemWeburlData.class.toString(), e.toString());
        }

        return webUrlData;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
