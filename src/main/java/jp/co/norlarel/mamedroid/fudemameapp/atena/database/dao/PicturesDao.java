/*
 * Maps Pictures objects to the five-column PICTURES SQLite table through greenDAO's AbstractDao,
 * keyed by the Long column _id. createTable and dropTable issue the DDL. bindValues writes the key
 * and four text fields into slots 1 to 5, and readKey and readEntity read them back from cursor
 * offsets 0 to 4 past a starting offset. updateKeyAfterInsert stores the generated row id in the
 * entity, and getKey and hasKey let the base class tell stored entities from new ones. Adding or
 * reordering a column means changing Properties, the CREATE statement, the bind slots and both
 * readEntity methods together.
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
 * DAO for table "PICTURES".
*/
public class PicturesDao extends AbstractDao<Pictures, Long> {

    public static final String TABLENAME = "PICTURES";

    /**
     * Properties of entity Pictures.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key "_id"; each ordinal is the cursor offset that readEntity
         * adds, and the bind slot is the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Contacts_server_id = new Property(2, String.class, "contacts_server_id", false, "CONTACTS_SERVER_ID");
        public final static Property Image = new Property(3, String.class, "image", false, "IMAGE");
        public final static Property Path_image = new Property(4, String.class, "path_image", false, "PATH_IMAGE");
    }

    public PicturesDao(DaoConfig config) {
        super(config);
    }

    public PicturesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, IF NOT EXISTS is inserted, so calling this on an existing
        // PICTURES table does nothing instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"CONTACTS_SERVER_ID\" TEXT," + // 2: contacts_server_id
                "\"IMAGE\" TEXT," + // 3: image
                "\"PATH_IMAGE\" TEXT);"); // 4: path_image
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURES\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Pictures entity) {
        // The cast succeeds only when the raw statement is an android SQLiteStatement; any other
        // wrapped kind throws ClassCastException.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Pictures entity) {
        // Statements are reused, so clearing first keeps a value from a previous entity out of any
        // slot this entity leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite assigns a new row id to the INTEGER PRIMARY
        // KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contacts_id = entity.getContacts_id();
        // Each text field is bound only when it is non-null; a null field leaves its slot NULL
        // after the clear above.
        if (contacts_id != null) {
            stmt.bindString(2, contacts_id);
        }
 
        String contacts_server_id = entity.getContacts_server_id();
        if (contacts_server_id != null) {
            stmt.bindString(3, contacts_server_id);
        }
 
        String image = entity.getImage();
        if (image != null) {
            // The slot index is the property ordinal plus one; for example, Image (ordinal 3)
            // binds at 4 and Path_image (ordinal 4) binds at 5.
            stmt.bindString(4, image);
        }
 
        String path_image = entity.getPath_image();
        if (path_image != null) {
            stmt.bindString(5, path_image);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is _id; a NULL key comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Pictures readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 4 are _id, CONTACTS_ID, CONTACTS_SERVER_ID, IMAGE and
        // PATH_IMAGE, passed in the constructor's order; each is checked with isNull first.
        Pictures entity = new Pictures( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contacts_server_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // path_image
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Pictures entity, int offset) {
        // Refills an existing entity in place, reading the same five columns as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContacts_server_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath_image(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Pictures entity, long rowId) {
        // Storing the row id in the entity lets later update or delete calls on the same object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Pictures entity) {
        // A null entity gives a null key instead of an exception, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Pictures entity) {
        // A null entity throws NullPointerException; false means the entity has not been inserted
        // yet.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
