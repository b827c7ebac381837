/*
 * Maps PictureExif objects to PICTURE_EXIF rows for greenDAO's AbstractDao, which calls these
 * overrides to bind insert and update parameters, rebuild entities from cursors and store assigned
 * keys. The three Properties ordinals, the CREATE TABLE column order, the 1-based bind indexes and
 * the cursor offsets must match. An entity with a null id is inserted with NULL, and
 * updateKeyAfterInsert copies the generated row id back.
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
 * DAO for table "PICTURE_EXIF".
*/
public class PictureExifDao extends AbstractDao<PictureExif, Long> {

    public static final String TABLENAME = "PICTURE_EXIF";

    /**
     * Properties of entity PictureExif.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is both the column position and the cursor offset from the entity's first
         * column; bind indexes are ordinal + 1, so taken binds at 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pictures_id = new Property(1, String.class, "pictures_id", false, "PICTURES_ID");
        public final static Property Taken = new Property(2, String.class, "taken", false, "TAKEN");
    }

    public PictureExifDao(DaoConfig config) {
        super(config);
    }

    public PictureExifDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, which is what makes a NULL id on insert
        // get a new value.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_EXIF\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PICTURES_ID\" TEXT," + // 1: pictures_id
                "\"TAKEN\" TEXT);"); // 2: taken
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE_EXIF\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, PictureExif entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PictureExif entity) {
        // The statement is reused, and null fields below are skipped, so clearing keeps a previous
        // row's value from filling a null field.
        stmt.clearBindings();
 
        // Leaving a null id unbound stores NULL, letting SQLite assign the id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pictures_id = entity.getPictures_id();
        if (pictures_id != null) {
            stmt.bindString(2, pictures_id);
        }
 
        String taken = entity.getTaken();
        if (taken != null) {
            stmt.bindString(3, taken);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PictureExif readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row; with offset 5, id is column 5,
        // pictures_id 6 and taken 7.
        PictureExif entity = new PictureExif( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pictures_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // taken
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PictureExif entity, int offset) {
        // Refills an existing object; NULL columns set fields to null rather than keeping old
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPictures_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PictureExif entity, long rowId) {
        // rowId is the id SQLite gave the inserted row, equal to _id, so the entity now carries
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PictureExif entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PictureExif entity) {
        // Needs a non-null entity, unlike getKey. False means the entity has no id yet.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
