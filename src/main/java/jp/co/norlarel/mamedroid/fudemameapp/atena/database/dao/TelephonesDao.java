/*
 * Maps Telephones entities to the TELEPHONES SQLite table through greenDAO's AbstractDao. Each
 * Property ordinal in Properties is the cursor offset that readEntity and readKey use and is one
 * less than the parameter index in bindValues, so createTable's column order must follow the same
 * order. On insert, bindValues fills the statement and updateKeyAfterInsert writes the new rowid
 * back into the entity.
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
 * DAO for table "TELEPHONES".
*/
public class TelephonesDao extends AbstractDao<Telephones, Long> {

    /**
     * Same name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "TELEPHONES";

    /**
     * Properties of entity Telephones.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Kindof = new Property(2, String.class, "kindof", false, "KINDOF");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property Number = new Property(4, String.class, "number", false, "NUMBER");
    };


    public TelephonesDao(DaoConfig config) {
        super(config);
    }
    
    public TelephonesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns are declared in ordinal order 0 to 4, which matches the offsets read back in
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"TELEPHONES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"KINDOF\" TEXT," + // 2: kindof
                "\"LABEL\" TEXT," + // 3: label
                "\"NUMBER\" TEXT);"); // 4: number
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TELEPHONES\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Telephones entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Telephones entity) {
        // Clearing first means a null field leaves its parameter NULL instead of keeping the
        // previous entity's value on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, so ordinal 0 binds at 1. A null id leaves _id NULL,
            // and SQLite then assigns a rowid to the INTEGER PRIMARY KEY.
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
 
        String number = entity.getNumber();
        if (number != null) {
            // Example: an entity with only a number set binds parameter 5 and leaves parameters 1
            // to 4 NULL.
            stmt.bindString(5, number);
        }
    }

    @Override
    public Long getKey(Telephones entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Telephones entity) {
        // True once an id has been set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override    
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's columns start in the row, so offset 3 puts _id
        // in column 3 and NUMBER in column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Telephones readEntity(Cursor cursor, int offset) {
        // Each column is null-checked, so SQL NULL becomes Java null rather than 0 or an empty
        // string.
        Telephones entity = new Telephones( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // kindof
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // number
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Telephones entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKindof(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Telephones entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid is the _id value, so the entity now holds its
        // stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Lets update and delete address rows by this key.
        return true;
    }

}
