/*
 * Maps PictureThumbSize objects to the PICTURE_THUMB_SIZE SQLite table through greenDAO's
 * AbstractDao, keyed by the Long column _id. The table has the same three-column layout as
 * PICTURE_IMAGE_SIZE: _id, PICTURES_ID and PICTURES_SIZE_ID. bindValues fills slots 1 to 3 from
 * the entity, and readKey and readEntity read the same columns back from a cursor offset.
 * updateKeyAfterInsert writes the new row id into the entity, and getKey and hasKey tell stored
 * entities from new ones. Properties ordinals, DDL column order, bind slots and cursor offsets
 * must change together.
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
 * DAO for table "PICTURE_THUMB_SIZE".
*/
public class PictureThumbSizeDao extends AbstractDao<PictureThumbSize, Long> {

    public static final String TABLENAME = "PICTURE_THUMB_SIZE";

    /**
     * Properties of entity PictureThumbSize.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key "_id"; ordinals equal readEntity's cursor offsets, and bind
         * slots are the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pictures_id = new Property(1, String.class, "pictures_id", false, "PICTURES_ID");
        public final static Property Pictures_size_id = new Property(2, String.class, "pictures_size_id", false, "PICTURES_SIZE_ID");
    }

    public PictureThumbSizeDao(DaoConfig config) {
        super(config);
    }

    public PictureThumbSizeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, CREATE TABLE gains IF NOT EXISTS, so calling this on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_THUMB_SIZE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PICTURES_ID\" TEXT," + // 1: pictures_id
                "\"PICTURES_SIZE_ID\" TEXT);"); // 2: pictures_size_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE_THUMB_SIZE\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, PictureThumbSize entity) {
        // The cast succeeds only when the raw statement is an android SQLiteStatement; any other
        // wrapped kind throws ClassCastException.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PictureThumbSize entity) {
        // Clearing first keeps a text value bound for an earlier entity from staying in a slot
        // that this entity leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, which SQLite reads as NULL, so a fresh row id is
        // assigned.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pictures_id = entity.getPictures_id();
        if (pictures_id != null) {
            stmt.bindString(2, pictures_id);
        }
 
        String pictures_size_id = entity.getPictures_size_id();
        if (pictures_size_id != null) {
            stmt.bindString(3, pictures_size_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is _id; a NULL key is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PictureThumbSize readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0, 1 and 2 supply id, pictures_id and pictures_size_id in the
        // constructor's order.
        PictureThumbSize entity = new PictureThumbSize( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pictures_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // pictures_size_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PictureThumbSize entity, int offset) {
        // Refills an existing entity in place, reading the same columns as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPictures_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPictures_size_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PictureThumbSize entity, long rowId) {
        // Writing the row id back lets later update or delete calls on the same object find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PictureThumbSize entity) {
        // A null entity gives a null key instead of an exception, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PictureThumbSize entity) {
        // A null entity throws NullPointerException; false means no key has been assigned yet.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
