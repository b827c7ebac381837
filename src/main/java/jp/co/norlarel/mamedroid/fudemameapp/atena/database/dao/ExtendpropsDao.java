/*
 * Maps Extendprops objects to and from the EXTENDPROPS table for greenDAO's AbstractDao, through
 * the entity's id, contacts_id, data and client_id getters and setters. Each row holds a local _id
 * plus three TEXT values. The Property ordinals, the createTable column order, the bind positions
 * (ordinal plus one) and the cursor positions (offset plus ordinal) must stay in step. After an
 * insert, updateKeyAfterInsert writes the row id back so getKey and hasKey treat the entity as
 * stored.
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
 * DAO for table "EXTENDPROPS".
*/
public class ExtendpropsDao extends AbstractDao<Extendprops, Long> {

    public static final String TABLENAME = "EXTENDPROPS";

    /**
     * Properties of entity Extendprops.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property Client_id = new Property(3, String.class, "client_id", false, "CLIENT_ID");
    }

    public ExtendpropsDao(DaoConfig config) {
        super(config);
    }

    public ExtendpropsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Example: with ifNotExists false this runs CREATE TABLE "EXTENDPROPS" ("_id" INTEGER
        // PRIMARY KEY ,"CONTACTS_ID" TEXT,"DATA" TEXT,"CLIENT_ID" TEXT); and fails if the table
        // already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"EXTENDPROPS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"DATA\" TEXT," + // 2: data
                "\"CLIENT_ID\" TEXT);"); // 3: client_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTENDPROPS\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Extendprops entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Extendprops entity) {
        // Resets all four parameters to NULL so fields left null below don't carry values from the
        // entity bound before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id stays NULL, so SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
 
        String contacts_id = entity.getContacts_id();
        if (contacts_id != null) {
            stmt.bindString(2, contacts_id);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
 
        String client_id = entity.getClient_id();
        if (client_id != null) {
            stmt.bindString(4, client_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this read start after other columns in the same cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Extendprops readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position and must match the order id, contacts_id, data,
        // client_id.
        Extendprops entity = new Extendprops( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // client_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Extendprops entity, int offset) {
        // Overwrites every field of the given entity, id included, so it can refill an object the
        // caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClient_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Extendprops entity, long rowId) {
        // Stores the new row id so the entity counts as stored from here on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Extendprops entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Extendprops entity) {
        // A null entity throws here, while getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on this DAO.
        return true;
    }

}
