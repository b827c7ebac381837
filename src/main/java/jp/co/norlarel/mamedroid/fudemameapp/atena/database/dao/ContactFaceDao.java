/*
 * Maps ContactFace objects to the CONTACT_FACE table for greenDAO. Properties and createTable fix
 * a column order that the bind and read methods follow: statement indexes 1 to 3 and cursor
 * offsets offset+0 to offset+2. A new column has to go in the same place in all of them. The id
 * column is an INTEGER PRIMARY KEY, so a row inserted without an id gets SQLite's row id, and
 * updateKeyAfterInsert copies it back into the entity.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT_FACE".
*/
public class ContactFaceDao extends AbstractDao<ContactFace, Long> {

    public static final String TABLENAME = "CONTACT_FACE";

    /**
     * Properties of entity ContactFace.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the cursor offsets used by readEntity; Id is the primary key and
         * maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Pictures_id = new Property(2, String.class, "pictures_id", false, "PICTURES_ID");
    }

    public ContactFaceDao(DaoConfig config) {
        super(config);
    }

    public ContactFaceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_FACE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"PICTURES_ID\" TEXT);"); // 2: pictures_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_FACE\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, ContactFace entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactFace entity) {
        // Clears the previous entity's values, because a null field below is skipped and must go
        // in as NULL, not as the last bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id is inserted as NULL, which lets SQLite choose the row id.
            stmt.bindLong(1, id);
        }
 
        String contacts_id = entity.getContacts_id();
        if (contacts_id != null) {
            stmt.bindString(2, contacts_id);
        }
 
        String pictures_id = entity.getPictures_id();
        if (pictures_id != null) {
            stmt.bindString(3, pictures_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a query that joins other
        // columns can read it from the middle of a row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactFace readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field rather than 0 or "".
        ContactFace entity = new ContactFace( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // pictures_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactFace entity, int offset) {
        // Refills an existing object in place; every field is overwritten, and NULL columns become
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPictures_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(ContactFace entity, long rowId) {
        // Copies the row id SQLite gave the new row into the entity, so later updates and deletes
        // find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactFace entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactFace entity) {
        // A null entity throws here, while getKey answers null for one.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
