/*
 * Serves the contacts authority in tests from a SQLite database held in memory. onCreate builds
 * contacts, raw_contacts and data tables, plus phones and emails views that filter data by MIME
 * type. Every call maps its Uri to a table or view through table() and passes selection, arguments
 * and order to SQLiteDatabase unchanged. The app's own queries therefore run against these exact
 * column names.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts for tests: registered for the contacts authority, it keeps the rows a test
 * inserts (contacts, raw_contacts, data) in an in-memory database and answers the queries the app
 * makes, with the app's own selections, on the same tables; data/phones and data/emails are the
 * data rows of that kind.
 */
public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens a database held only in memory, so its rows live as long as this
        // provider, and a provider set up again starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, phonetic_name TEXT,"
                + " photo_id INTEGER, contact_last_updated_timestamp INTEGER, has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER,"
                + " account_name TEXT, account_type TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                + " is_super_primary INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0");
        // Adds data1 through data15 as TEXT, the generic columns that the CommonDataKinds
        // constants name.
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        // The MIME type is written into the view's SQL as a literal, so the view shows only phone
        // rows of data.
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = '"
                + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // startsWith also maps /data/phones/5 to the view; any other path uses its first segment,
        // so /contacts, /raw_contacts and /data name their tables.
        if (path.startsWith("/data/phones")) return "phones";
        if (path.startsWith("/data/emails")) return "emails";
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having; the caller's selection runs as written against the chosen table
        // or view.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws if the row cannot be inserted, e.g. on a repeated _id; with an
        // INTEGER PRIMARY KEY the returned row id equals the given _id, so inserting contact 1
        // returns .../contacts/1.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
