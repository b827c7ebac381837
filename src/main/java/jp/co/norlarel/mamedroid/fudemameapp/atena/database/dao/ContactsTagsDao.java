/*
 * Maps ContactsTags objects to and from the three-column CONTACTS_TAGS table for greenDAO's
 * AbstractDao, which calls these hooks while inserting, updating and loading. The Property
 * ordinals 0 to 2, the createTable column order, the bind positions (ordinal plus one) and the
 * cursor positions (offset plus ordinal) must all stay in step. After an insert,
 * updateKeyAfterInsert stores the row id in the entity so getKey and hasKey report it as stored.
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
 * DAO for table "CONTACTS_TAGS".
*/
public class ContactsTagsDao extends AbstractDao<ContactsTags, Long> {

    public static final String TABLENAME = "CONTACTS_TAGS";

    /**
     * Properties of entity ContactsTags.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Tags_id = new Property(2, String.class, "tags_id", false, "TAGS_ID");
    }

    public ContactsTagsDao(DaoConfig config) {
        super(config);
    }

    public ContactsTagsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite row id. CONTACTS_ID and TAGS_ID are plain TEXT
        // with no uniqueness, so the same pair can be stored twice.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS_TAGS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"TAGS_ID\" TEXT);"); // 2: tags_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS_TAGS\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, ContactsTags entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactsTags entity) {
        // Clearing first means a null field below binds NULL rather than a value left by the
        // previous use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With no id bound, SQLite assigns one on insert.
            stmt.bindLong(1, id);
        }
 
        String contacts_id = entity.getContacts_id();
        if (contacts_id != null) {
            stmt.bindString(2, contacts_id);
        }
 
        String tags_id = entity.getTags_id();
        if (tags_id != null) {
            stmt.bindString(3, tags_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactsTags readEntity(Cursor cursor, int offset) {
        // The isNull checks map SQL NULL to Java null; for _id this avoids getLong's 0.
        ContactsTags entity = new ContactsTags( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // tags_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactsTags entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTags_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(ContactsTags entity, long rowId) {
        // rowId is the inserted row's id; storing it keys the entity for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactsTags entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactsTags entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
