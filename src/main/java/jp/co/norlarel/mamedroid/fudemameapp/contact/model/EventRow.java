/*
 * Loads a contact's birthday entries from the data table of the contacts provider and keeps the
 * start-date string of each.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class EventRow extends ContactDataRow {

    private String eventDate;

    /**
     * The where clause matches three things at once: the contact id, the birthday event type and
     * the event MIME type. Other event kinds and other data rows are left out. The type constant
     * is an int, so it is passed as a string, since selection arguments are strings.
     */
    public static ArrayList<EventRow> loadEvents(final long id, ContentResolver resolver) {

        ArrayList<EventRow> list = new ArrayList<>();
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND "
                + ContactsContract.CommonDataKinds.Event.TYPE + " = ? AND "
                + ContactsContract.Data.MIMETYPE + " = ? ";
        String[] params = new String[3];
        params[0] = String.valueOf(id);
        params[1] = String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        params[2] = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;

        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                where,
                params,
                null)) {
            // Each matching row yields one EventRow. Type and label are read but handed to setters
            // that keep nothing, so only the date and the base-class contact id remain. On an
            // exception the error is logged and the rows read so far are returned.
            while (cursor.moveToNext()) {
                EventRow row = new EventRow();
                row.setEventDate(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
                // common info
                row.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID)));
                row.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                row.setRawContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID)));
                row.setUnusedType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)));
                row.setUnusedLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL)));
                list.add(row);
            }

        } catch (Exception e) {
            AppLog.log(EventRow.class.toString(), e.toString());
        }
        return list;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setUnusedType(int type) {
    }

    public void setUnusedLabel(String label) {
    }
}
