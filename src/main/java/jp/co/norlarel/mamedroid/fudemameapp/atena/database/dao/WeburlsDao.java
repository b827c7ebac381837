/*
 * Maps Weburls entities to the WEBURLS SQLite table through greenDAO's AbstractDao. The Properties
 * ordinals tie together the column order in createTable, the 1-based parameter indexes in
 * bindValues (ordinal plus one) and the cursor offsets in readEntity and readKey. After an insert,
 * updateKeyAfterInsert copies the SQLite rowid into the entity's id.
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
 * DAO for table "WEBURLS".
*/
public class WeburlsDao extends AbstractDao<Weburls, Long> {

    /**
     * Same name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "WEBURLS";

    /**
     * Properties of entity Weburls.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, kept in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Kindof = new Property(2, String.class, "kindof", false, "KINDOF");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
    };


    public WeburlsDao(DaoConfig config) {
        super(config);
    }
    
    public WeburlsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order 0 to 4 here must stay in step with the offsets read in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"WEBURLS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"KINDOF\" TEXT," + // 2: kindof
                "\"LABEL\" TEXT," + // 3: label
                "\"URL\" TEXT);"); // 4: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEBURLS\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Weburls entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Weburls entity) {
        // Without this, a null field would keep whatever a previous entity bound on a reused
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite picks the rowid on insert.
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
 
        String url = entity.getUrl();
        if (url != null) {
            // Example: a row with only a url binds parameter 5 and leaves 1 to 4 NULL.
            stmt.bindString(5, url);
        }
    }

    @Override
    public Long getKey(Weburls entity) {
        // A null entity returns null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Weburls entity) {
        // True once an id exists, whether set by hand or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override    
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row, so with offset 2 the _id is column
        // 2 and URL is column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Weburls readEntity(Cursor cursor, int offset) {
        // Null checks turn SQL NULL into Java null instead of 0 or an empty string.
        Weburls entity = new Weburls( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // kindof
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // url
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Weburls entity, int offset) {
        // Fills an existing instance with the same offset mapping as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKindof(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Weburls entity, long rowId) {
        // The rowid equals _id for an INTEGER PRIMARY KEY column.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Allows update and delete by key.
        return true;
    }

}
