/*
 * Maps Emails objects to the EMAILS table for greenDAO: static methods create and drop the table,
 * bindValues writes the five fields into a prepared statement, the readEntity methods fill fields
 * from a cursor row, and the key methods tie the entity's id to the _id rowid. The column order 0
 * to 4 is shared by the CREATE TABLE text, the Properties ordinals, the bind indexes (each one
 * higher) and the cursor offsets, so changing a column means changing all four.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "EMAILS".
*/
public class EmailsDao extends org.greenrobot.greendao.AbstractDao<Emails, Long> {

    public static final String TABLENAME = "EMAILS";

    /**
     * Properties of entity Emails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used for cursor reads, true marks the primary
         * key, and "_id" is the column name in SQL.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property Contacts_id = new org.greenrobot.greendao.Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static org.greenrobot.greendao.Property Kindof = new org.greenrobot.greendao.Property(2, String.class, "kindof", false, "KINDOF");
        public final static org.greenrobot.greendao.Property Label = new org.greenrobot.greendao.Property(3, String.class, "label", false, "LABEL");
        public final static org.greenrobot.greendao.Property Address = new org.greenrobot.greendao.Property(4, String.class, "address", false, "ADDRESS");
    }

    public EmailsDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public EmailsDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL valid: with true the text reads CREATE TABLE IF NOT
        // EXISTS "EMAILS".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes _id the SQLite rowid, so an insert without an id gets a
        // fresh one, which updateKeyAfterInsert copies back to the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"EMAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"KINDOF\" TEXT," + // 2: kindof
                "\"LABEL\" TEXT," + // 3: label
                "\"ADDRESS\" TEXT);"); // 4: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMAILS\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Emails entity) {
        // With any Database other than StandardDatabase, the raw statement would be of another
        // type and this cast would throw ClassCastException.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Emails entity) {
        // Statements are reused across entities and null fields are skipped rather than bound, so
        // without this step a null label would keep the previous entity's label. Slots left
        // cleared are bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, one above the Properties ordinal. An entity with a null
            // id leaves slot 1 NULL, so SQLite picks the key.
            stmt.bindLong(1, id);
        }
 
        String contacts_id = entity.getContacts_id();
        if (contacts_id != null) {
            stmt.bindString(2, contacts_id);
        }
 
        String kindof = entity.getKindof();
        if (kindof != null) {
            stmt.bindString(3, kindof);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a cursor that carries extra leading columns still find _id at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    @Override
    public Emails readEntity(Cursor cursor, int offset) {
        Emails entity = new Emails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // kindof
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // address
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Emails entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKindof(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Emails entity, long rowId) {
        // For example, inserting an Emails with a null id into an empty table gives rowId 1, so
        // the entity's id becomes 1 and later updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Emails entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Emails entity) {
        // Unlike getKey, this does not check for null, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
