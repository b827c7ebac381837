/*
 * Maps Contacts objects to and from the CONTACTS table for greenDAO's AbstractDao, which calls
 * these hooks during its insert, update, load and query operations. Three numberings have to
 * agree: the Property ordinals, the column order in createTable, and the positions used in
 * bindValues (ordinal plus one) and readEntity (cursor offset plus ordinal). Inserts bind every
 * field, then updateKeyAfterInsert writes the new row id back into the entity, after which getKey
 * and hasKey see it as stored. Booleans pass through INTEGER columns as 1 and 0.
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
 * DAO for table "CONTACTS".
*/
public class ContactsDao extends AbstractDao<Contacts, Long> {

    public static final String TABLENAME = "CONTACTS";

    /**
     * Properties of entity Contacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are the ordinal, the Java type, the entity field name, whether it is
         * the primary key, and the column name. Only Id is the key, and its column is _id.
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
        public final static Property Code = new Property(9, String.class, "code", false, "CODE");
        public final static Property Memo = new Property(10, String.class, "memo", false, "MEMO");
        public final static Property Group_id = new Property(11, String.class, "group_id", false, "GROUP_ID");
        public final static Property Etag = new Property(12, String.class, "etag", false, "ETAG");
        public final static Property Updated_at = new Property(13, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted = new Property(14, Boolean.class, "deleted", false, "DELETED");
        /**
         * CONTACTS_TYPE is last, so ordinal 15 matches both the last column in createTable and the
         * column that Contacts.insertPostReceiveColumns appends to older tables.
         */
        public final static Property Contacts_type = new Property(15, Boolean.class, "contacts_type", false, "CONTACTS_TYPE");
    }

    public ContactsDao(DaoConfig config) {
        super(config);
    }

    public ContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "CONTACTS", so
        // running it on a database that already has the table does nothing. With false it throws
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's row id, so inserting NULL
        // there lets SQLite assign the next id. No column carries NOT NULL or DEFAULT, so any
        // field may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACTS_ID\" TEXT," + // 1: contacts_id
                "\"LASTNAME\" TEXT," + // 2: lastname
                "\"FIRSTNAME\" TEXT," + // 3: firstname
                "\"LASTKANA\" TEXT," + // 4: lastkana
                "\"FIRSTKANA\" TEXT," + // 5: firstkana
                "\"SUFFIX\" TEXT," + // 6: suffix
                "\"BIRTHDATE\" TEXT," + // 7: birthdate
                "\"GENDER\" TEXT," + // 8: gender
                "\"CODE\" TEXT," + // 9: code
                "\"MEMO\" TEXT," + // 10: memo
                "\"GROUP_ID\" TEXT," + // 11: group_id
                "\"ETAG\" TEXT," + // 12: etag
                "\"UPDATED_AT\" TEXT," + // 13: updated_at
                "\"DELETED\" INTEGER," + // 14: deleted
                "\"CONTACTS_TYPE\" INTEGER);"); // 15: contacts_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op instead of an error; if the
        // table exists, its rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Contacts entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contacts entity) {
        // The statement may be reused for many entities. Clearing first sets every parameter to
        // NULL, so a null field below writes NULL rather than a value left from the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite picks the row id on insert.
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
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(10, code);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(11, memo);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(12, group_id);
        }
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(13, etag);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(14, updated_at);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Example: true binds 1 and false binds 0, while null stays NULL after clearBindings.
            stmt.bindLong(15, deleted ? 1L: 0L);
        }
 
        Boolean contacts_type = entity.getContacts_type();
        if (contacts_type != null) {
            stmt.bindLong(16, contacts_type ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor row, so the same code works
        // when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Contacts readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so SQL NULL becomes a Java null, not getLong's
        // 0. Arguments follow the constructor's column order, and the two booleans are read as
        // getShort != 0.
        Contacts entity = new Contacts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastkana
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // firstkana
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // suffix
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthdate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gender
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // code
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // memo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // group_id
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // etag
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // updated_at
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // deleted
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // contacts_type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contacts entity, int offset) {
        // Refills an existing entity in place, overwriting every field including the id, with the
        // same null handling as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastkana(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirstkana(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSuffix(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthdate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMemo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGroup_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEtag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdated_at(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // INTEGER values are read as short and compared with 0, so 0 gives false, any other number
        // gives true, and NULL gives null.
        entity.setDeleted(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setContacts_type(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Contacts entity, long rowId) {
        // rowId is the id of the inserted row, either the one bound or the one SQLite assigned.
        // Storing it lets later getKey and hasKey calls treat the entity as stored.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contacts entity) {
        // Returns null for a null entity; hasKey below has no such check and needs a non-null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Contacts entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class accept update calls for this entity type.
        return true;
    }

}
