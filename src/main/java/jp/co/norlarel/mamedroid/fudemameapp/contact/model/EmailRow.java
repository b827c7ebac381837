/*
 * Loads a contact's email addresses from the Android contacts provider into EmailRow objects that
 * hold the address and type.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class EmailRow extends ContactDataRow {

    private String address;
    private String label;
    private int type;

    /**
     * Returns every email row for the contact id, in provider order. With no rows or a null cursor
     * the list is empty. If an exception occurs, it is only logged, and the list holds the rows
     * read before the failure.
     */
    public static ArrayList<EmailRow> loadEmails(final long id, ContentResolver resolver) {
        ArrayList<EmailRow> list = new ArrayList<>();
        String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
        String[] params = new String[]{String.valueOf(id)};
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    where,
                    params, null);

            // The null check in the loop condition keeps a null cursor from throwing. The finally
            // block closes the cursor on both the normal path and the exception path.
            while (cursor != null && cursor.moveToNext()) {
                // Each cursor row becomes one EmailRow. Only the contact id, the address from the
                // generic DATA column and the int TYPE are kept, because the data-id and
                // raw-contact-id setters store nothing.
                EmailRow row = new EmailRow();
                //common info
                row.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID)));
                row.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)));
                row.setRawContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID)));
                //email info
                row.setAddress(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                row.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
                list.add(row);
            }
        } catch (Exception e) {
            AppLog.log(EmailRow.class.toString(), e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }

        return list;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }
}
