/*
 * Maps Group objects to rows of the GROUP table for greenDAO's AbstractDao, which calls these
 * overrides to fill SQL statements and to build entities from cursor rows. Four things must agree
 * on a single column order: the Properties ordinals, the CREATE TABLE columns, the 1-based bind
 * indexes in bindValues and the cursor offsets in readEntity. When an entity with a null id is
 * inserted, SQLite assigns the row id, and updateKeyAfterInsert writes it back into the entity.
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
 * DAO for table "GROUP".
*/
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * Kept unquoted here. Every SQL string below wraps the name in double quotes because GROUP is
     * a reserved word in SQLite and would not parse as a bare table name.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal. It gives the column's position in the table and its
         * cursor offset, and it is one less than the bind index, so name (ordinal 2) is bound at 3
         * and read at offset + 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Group_id = new Property(1, String.class, "group_id", false, "GROUP_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Owner_id = new Property(3, String.class, "owner_id", false, "OWNER_ID");
        public final static Property Created_at = new Property(4, String.class, "created_at", false, "CREATED_AT");
        public final static Property Users = new Property(5, String.class, "users", false, "USERS");
        public final static Property External_ids = new Property(6, String.class, "external_ids", false, "EXTERNAL_IDS");
        public final static Property Extendprops = new Property(7, String.class, "extendprops", false, "EXTENDPROPS");
    }

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so a row inserted with a
        // NULL id gets a new unique id.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: group_id
                "\"NAME\" TEXT," + // 2: name
                "\"OWNER_ID\" TEXT," + // 3: owner_id
                "\"CREATED_AT\" TEXT," + // 4: created_at
                "\"USERS\" TEXT," + // 5: users
                "\"EXTERNAL_IDS\" TEXT," + // 6: external_ids
                "\"EXTENDPROPS\" TEXT);"); // 7: extendprops
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP\"";
        db.execSQL(sql);
    }

    /** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
    @Override
    protected void bindValues(DatabaseStatement stmt, Group entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // Statements are reused across rows, and the null fields below are skipped rather than
        // bound. Without this reset, a null field would keep the previous entity's value; cleared
        // parameters read as NULL.
        stmt.clearBindings();
 
        // A null id is left unbound and goes in as NULL, which lets SQLite pick the id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(2, group_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String owner_id = entity.getOwner_id();
        if (owner_id != null) {
            stmt.bindString(4, owner_id);
        }
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(5, created_at);
        }
 
        String users = entity.getUsers();
        if (users != null) {
            stmt.bindString(6, users);
        }
 
        String external_ids = entity.getExternal_ids();
        if (external_ids != null) {
            stmt.bindString(7, external_ids);
        }
 
        String extendprops = entity.getExtendprops();
        if (extendprops != null) {
            stmt.bindString(8, extendprops);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, which is the first of this entity's columns. A NULL column
        // gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so a query that selects
        // other columns first can still be read. With offset 3, id comes from column 3 and
        // extendprops from column 10.
        Group entity = new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // group_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // owner_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // created_at
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // users
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // external_ids
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // extendprops
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Overwrites every field of an existing object, so a NULL column clears the field instead
        // of leaving an older value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwner_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreated_at(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsers(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExternal_ids(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtendprops(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // Called after an insert with the new row id, which for this table equals _id, so the
        // entity holds its key from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Group entity) {
        // Unlike getKey, this needs a non-null entity. A false result marks an entity that has no
        // id yet.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
