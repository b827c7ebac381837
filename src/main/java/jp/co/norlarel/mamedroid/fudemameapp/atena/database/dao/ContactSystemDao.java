/*
 * Maps ContactSystem objects to the CONTACT_SYSTEM table for greenDAO. All five columns are
 * INTEGER: the ids and last_updated hold longs, is_updated holds 1 or 0, and any null field is
 * stored as NULL. Properties, createTable, the 1-based statement indexes and the cursor offsets
 * share one column order, so changing a column means changing it in all of them. A row inserted
 * without an id takes SQLite's row id, which is then written back into the entity.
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
 * DAO for table "CONTACT_SYSTEM".
*/
public class ContactSystemDao extends AbstractDao<ContactSystem, Long> {

    public static final String TABLENAME = "CONTACT_SYSTEM";

    /**
     * Properties of entity ContactSystem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, Long.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Contacts_system_id = new Property(2, Long.class, "contacts_system_id", false, "CONTACTS_SYSTEM_ID");
        public final static Property Last_updated = new Property(3, Long.class, "last_updated", false, "LAST_UPDATED");
        /**
         * Declared Boolean while the column is INTEGER; the bind and read methods below do the
         * conversion.
         */
        public final static Property Is_updated = new Property(4, Boolean.class, "is_updated", false, "IS_UPDATED");
    }

    public ContactSystemDao(DaoConfig config) {
        super(config);
    }

    public ContactSystemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except the key is nullable, and SQLite fills the key on insert when none is
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_SYSTEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" INTEGER," + // 1: contacts_id
                "\"CONTACTS_SYSTEM_ID\" INTEGER," + // 2: contacts_system_id
                "\"LAST_UPDATED\" INTEGER," + // 3: last_updated
                "\"IS_UPDATED\" INTEGER);"); // 4: is_updated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_SYSTEM\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, ContactSystem entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactSystem entity) {
        // Clears the previous entity's values, so a null field goes in as NULL instead of the last
        // bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id is inserted as NULL, so SQLite picks the row id.
            stmt.bindLong(1, id);
        }
 
        Long contacts_id = entity.getContacts_id();
        if (contacts_id != null) {
            stmt.bindLong(2, contacts_id);
        }
 
        Long contacts_system_id = entity.getContacts_system_id();
        if (contacts_system_id != null) {
            stmt.bindLong(3, contacts_system_id);
        }
 
        Long last_updated = entity.getLast_updated();
        if (last_updated != null) {
            stmt.bindLong(4, last_updated);
        }
 
        Boolean is_updated = entity.getIs_updated();
        if (is_updated != null) {
            // true is written as 1 and false as 0; a null Boolean leaves the column NULL.
            stmt.bindLong(5, is_updated ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactSystem readEntity(Cursor cursor, int offset) {
        // Any non-zero is_updated reads as true and 0 as false; getShort reads the INTEGER value
        // narrowed to a short.
        ContactSystem entity = new ContactSystem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // contacts_system_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // last_updated
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // is_updated
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactSystem entity, int offset) {
        // Refills an existing object in place, with the same column conversions as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContacts_system_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLast_updated(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIs_updated(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(ContactSystem entity, long rowId) {
        // Copies SQLite's row id for the new row into the entity, so it can be updated or deleted
        // later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactSystem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactSystem entity) {
        // A null entity throws here, while getKey answers null for one.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
