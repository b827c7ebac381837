/*
 * Holds the name from one relation data row of a contact and loads every such row for a contact id
 * from the contacts Data table into a list, which ContactRecord stores whole.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

/**
 * 続柄・関係性を示す RowData
 */
public class ContactRelation extends ContactDataRow {

    private String name;

    /** ダミー メソッド・実装しない */
    public void setLabel(String label) {

    }

    /** ダミー メソッド・実装しない */
    public void setType(int type) {

    }

    /**
     * The contact id is bound as a parameter, while the mimetype constant is written into the
     * selection string as a quoted literal, so only one argument is passed. The result is never
     * null: an empty list means no rows, a failed query or a null cursor.
     */
    public static ArrayList<ContactRelation> loadByContactId(int contactId, ContentResolver contentResolver) {

        ArrayList<ContactRelation> relations = new ArrayList<>();

        try (Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = ?  and " + ContactsContract.CommonDataKinds.Relation.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE + "'",
                new String[]{String.valueOf(contactId)},
                null)
        ){
            // A null cursor makes this call throw inside the try, so the catch below logs it and
            // the empty list is returned.
            while (cursor.moveToNext()) {

                ContactRelation contactRelation = new ContactRelation();

                contactRelation.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation._ID)));
                contactRelation.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.CONTACT_ID)));
                contactRelation.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME)));
                contactRelation.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE)));
                contactRelation.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.LABEL)));

                relations.add(contactRelation);
            }
        } catch (Exception e) {
            AppLog.log(ContactRelation.class.toString(), e.toString());
        }

        return relations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
