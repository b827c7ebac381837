/*
 * Maps PictureSize objects to the PICTURE_SIZE SQLite table through greenDAO's AbstractDao, keyed
 * by the Long column _id, with INTEGER columns for width and height. bindValues writes the key and
 * both dimensions into slots 1 to 3, and readEntity reads them back from offset, offset + 1 and
 * offset + 2. updateKeyAfterInsert stores the generated row id in the entity, and getKey and
 * hasKey report whether an entity already has a key. The column order must match across
 * Properties, createTable, the bind indices and the cursor offsets.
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
 * DAO for table "PICTURE_SIZE".
*/
public class PictureSizeDao extends AbstractDao<PictureSize, Long> {

    public static final String TABLENAME = "PICTURE_SIZE";

    /**
     * Properties of entity PictureSize.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Width and Height are typed Integer, which matches the getInt reads in readEntity and the
         * bindLong writes in bindValues.
         */
        public final static Property Width = new Property(1, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(2, Integer.class, "height", false, "HEIGHT");
    }

    public PictureSizeDao(DaoConfig config) {
        super(config);
    }

    public PictureSizeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both dimensions are stored as INTEGER; for example, a 640 by 480 image becomes WIDTH 640
        // and HEIGHT 480.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_SIZE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"WIDTH\" INTEGER," + // 1: width
                "\"HEIGHT\" INTEGER);"); // 2: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE_SIZE\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, PictureSize entity) {
        // The cast succeeds only when the raw statement is an android SQLiteStatement; any other
        // kind of wrapped statement throws ClassCastException.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PictureSize entity) {
        // Clearing first keeps a width or height bound for an earlier entity from staying in a
        // slot that this entity leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            // The Integer is widened to long for bindLong; for example, width 640 is bound as 640
            // in slot 2.
            stmt.bindLong(2, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(3, height);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is _id; a NULL key is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PictureSize readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, so a NULL width or height becomes
        // null instead of 0.
        PictureSize entity = new PictureSize( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // width
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // height
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PictureSize entity, int offset) {
        // Refills an existing entity in place from the same three columns that the constructor
        // path reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWidth(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHeight(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PictureSize entity, long rowId) {
        // Storing the row id in the entity lets later update or delete calls on the same object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PictureSize entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PictureSize entity) {
        // A null entity throws NullPointerException; false means the entity has not been inserted
        // yet.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
