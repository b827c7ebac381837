/*
 * Maps JointNames objects to JOINT_NAMES rows for greenDAO's AbstractDao. bindValues turns an
 * entity into statement parameters, readEntity builds or refills an entity from a cursor row, and
 * updateKeyAfterInsert stores the id SQLite assigns. Every column except _id is TEXT and passes
 * through unchanged. The Properties ordinals, table column order, bind indexes and cursor offsets
 * must all stay aligned, so a new column has to be added at the same position in each.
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
 * DAO for table "JOINT_NAMES".
*/
public class JointNamesDao extends AbstractDao<JointNames, Long> {

    public static final String TABLENAME = "JOINT_NAMES";

    /**
     * Properties of entity JointNames.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column index in the table and the cursor offset from the entity's
         * first column; the bind index is one more. For example, birthdate has ordinal 7, binds at
         * 8 and is read at offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID");
        public final static Property Lastname = new Property(2, String.class, "lastname", false, "LASTNAME");
        public final static Property Firstname = new Property(3, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastkana = new Property(4, String.class, "lastkana", false, "LASTKANA");
        public final static Property Firstkana = new Property(5, String.class, "firstkana", false, "FIRSTKANA");
        public final static Property Suffix = new Property(6, String.class, "suffix", false, "SUFFIX");
        public final static Property Birthdate = new Property(7, String.class, "birthdate", false, "BIRTHDATE");
        public final static Property Gender = new Property(8, String.class, "gender", false, "GENDER");
    }

    public JointNamesDao(DaoConfig config) {
        super(config);
    }

    public JointNamesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it
        // on an existing table is a no-op rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so a NULL id on insert gets a fresh value.
        db.execSQL("CREATE TABLE " + constraint + "\"JOINT_NAMES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"LASTNAME\" TEXT," + // 2: lastname
                "\"FIRSTNAME\" TEXT," + // 3: firstname
                "\"LASTKANA\" TEXT," + // 4: lastkana
                "\"FIRSTKANA\" TEXT," + // 5: firstkana
                "\"SUFFIX\" TEXT," + // 6: suffix
                "\"BIRTHDATE\" TEXT," + // 7: birthdate
                "\"GENDER\" TEXT);"); // 8: gender
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOINT_NAMES\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, JointNames entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, JointNames entity) {
        // The statement is reused for many rows, and null fields below are skipped instead of
        // bound. Clearing first makes every skipped parameter NULL rather than the prior entity's
        // value.
        stmt.clearBindings();
 
        // A null id stays unbound, so the insert stores NULL and SQLite assigns the id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contacts_id = entity.getContacts_id();
        if (contacts_id != null) {
            stmt.bindString(2, contacts_id);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(3, lastname);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(4, firstname);
        }
 
        String lastkana = entity.getLastkana();
        if (lastkana != null) {
            stmt.bindString(5, lastkana);
        }
 
        String firstkana = entity.getFirstkana();
        if (firstkana != null) {
            stmt.bindString(6, firstkana);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(7, suffix);
        }
 
        String birthdate = entity.getBirthdate();
        if (birthdate != null) {
            stmt.bindString(8, birthdate);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(9, gender);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JointNames readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row, so joined queries can read
        // it after other columns. With offset 2, id is column 2 and gender is column 10.
        JointNames entity = new JointNames( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastkana
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // firstkana
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // suffix
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthdate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // gender
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JointNames entity, int offset) {
        // Refills an existing object; each NULL column sets its field to null, so no value from an
        // earlier row survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastkana(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirstkana(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSuffix(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthdate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(JointNames entity, long rowId) {
        // rowId is the id SQLite gave the inserted row, equal to _id here, and the entity keeps it
        // as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JointNames entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JointNames entity) {
        // Requires a non-null entity, unlike getKey. False means the entity has no id yet.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
