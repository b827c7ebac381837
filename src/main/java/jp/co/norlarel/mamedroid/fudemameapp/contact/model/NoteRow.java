/*
 * Loads a contact's note text from the data table of the contacts provider into NoteRow objects.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class NoteRow extends ContactDataRow {

    private String note;

    /**
     * Filters by contact id and the note MIME type, so each returned row holds one note entry, and
     * a contact with no note gives an empty list. Try-with-resources closes the cursor. An
     * exception is logged, and the rows read so far are returned.
     */
    public static ArrayList<NoteRow> loadNotes(final long id, ContentResolver resolver) {
        ArrayList<NoteRow> list = new ArrayList<>();
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] params = new String[2];
        params[0] = String.valueOf(id);
        params[1] = ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE;

        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                where,
                params,
                null)) {
            while (cursor.moveToNext()) {
                NoteRow row = new NoteRow();
                row.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID)));
                row.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                row.setRawContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));
                // The note is read as a string, so it is null when the column holds no value.
                row.setNote(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
                list.add(row);
            }
        } catch (Exception e) {
            AppLog.log(NoteRow.class.toString(), e.toString());
        }

        return list;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
