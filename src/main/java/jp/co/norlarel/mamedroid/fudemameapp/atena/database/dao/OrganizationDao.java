/*
 * Maps Organization objects to ORGANIZATION rows for greenDAO's AbstractDao. bindValues turns an
 * entity into statement parameters, readEntity turns a cursor row into an entity, and
 * updateKeyAfterInsert stores the row id SQLite assigns. Text columns pass through unchanged; the
 * isDisplay flag is the exception, stored as INTEGER 1 or 0 and turned back into a Boolean when
 * read. The Properties ordinals, table column order, bind indexes and cursor offsets must stay
 * aligned.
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
 * DAO for table "ORGANIZATION".
*/
public class OrganizationDao extends AbstractDao<Organization, Long> {

    public static final String TABLENAME = "ORGANIZATION";

    /**
     * Properties of entity Organization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Kana = new Property(3, String.class, "kana", false, "KANA");
        public final static Property Dept1 = new Property(4, String.class, "dept1", false, "DEPT1");
        public final static Property Dept2 = new Property(5, String.class, "dept2", false, "DEPT2");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        /**
         * Declared as Boolean.class although the column is INTEGER; bindValues and readEntity do
         * the conversion by hand.
         */
        public final static Property IsDisplay = new Property(7, Boolean.class, "isDisplay", false, "IS_DISPLAY");
    }

    public OrganizationDao(DaoConfig config) {
        super(config);
    }

    public OrganizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This schema already includes IS_DISPLAY, so a table created here needs no
        // Organization.insertIsDisplayColumn call, and that call would fail on it.
        db.execSQL("CREATE TABLE " + constraint + "\"ORGANIZATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"NAME\" TEXT," + // 2: name
                "\"KANA\" TEXT," + // 3: kana
                "\"DEPT1\" TEXT," + // 4: dept1
                "\"DEPT2\" TEXT," + // 5: dept2
                "\"TITLE\" TEXT," + // 6: title
                "\"IS_DISPLAY\" INTEGER);"); // 7: isDisplay
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORGANIZATION\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Organization entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Organization entity) {
        // The statement is reused and null fields are skipped below, so clearing makes each
        // skipped parameter NULL instead of a previous row's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one more than each Property ordinal: id (ordinal 0) binds at 1
        // and title (ordinal 6) at 7. A null id stays NULL so SQLite assigns it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contacts_id = entity.getContacts_id();
        if (contacts_id != null) {
            stmt.bindString(2, contacts_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String kana = entity.getKana();
        if (kana != null) {
            stmt.bindString(4, kana);
        }
 
        String dept1 = entity.getDept1();
        if (dept1 != null) {
            stmt.bindString(5, dept1);
        }
 
        String dept2 = entity.getDept2();
        if (dept2 != null) {
            stmt.bindString(6, dept2);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        Boolean isDisplay = entity.getIsDisplay();
        if (isDisplay != null) {
            // true is stored as 1 and false as 0. A null flag is left unbound and stored as NULL,
            // so all three states survive a round trip.
            stmt.bindLong(8, isDisplay ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; NULL gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Organization readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 4, id is column 4
        // and IS_DISPLAY is column 11. Any non-zero IS_DISPLAY reads as true, so 2 gives true, 0
        // gives false and NULL gives null.
        Organization entity = new Organization( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // kana
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dept1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dept2
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isDisplay
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Organization entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKana(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDept1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDept2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Uses the same conversions as the constructor path but on an existing object, so NULL
        // columns reset fields to null.
        entity.setIsDisplay(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Organization entity, long rowId) {
        // rowId is the id SQLite assigned to the new row, which equals _id, and the entity keeps
        // it as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Organization entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Organization entity) {
        // Needs a non-null entity, unlike getKey. False means no id has been assigned yet.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
