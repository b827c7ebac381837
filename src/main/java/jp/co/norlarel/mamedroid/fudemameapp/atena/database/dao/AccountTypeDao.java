/*
 * greenDAO mapper between AccountType objects and the ACCOUNT_TYPE table. The ordinals in
 * Properties, the column order in createTable, the bind positions and the cursor offsets must all
 * stay in step: a field with ordinal n is read at offset + n and bound at position n + 1. Inserts
 * leave a null id unbound so SQLite assigns the key, and updateKeyAfterInsert writes that key back
 * into the entity. createTable and dropTable are static and take a raw SQLiteDatabase, for use
 * while setting up or migrating the schema.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class AccountTypeDao extends AbstractDao<AccountType, Long> {

	public static final String TABLENAME = "ACCOUNT_TYPE";

	/**
	 * Properties of entity AccountType.
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The first argument is the cursor column index; Id is the primary key and maps to the
		 * "_id" column, e.g. Account_name is ordinal 5, read at offset + 5 and bound at position
		 * 6.
		 */
		public final static Property
				Id = new Property(0, Long.class, "id", true, "_id"),
				Account_type_id = new Property(1, Long.class, "account_type_id", false, "ACCOUNT_TYPE_ID"),
				Contacts_id = new Property(2, Long.class, "contacts_id", false, "CONTACTS_ID"),
				Contacts_system_id = new Property(3, Long.class, "contacts_system_id", false, "CONTACTS_SYSTEM_ID"),
				Account_type = new Property(4, String.class, "account_type", false, "ACCOUNT_TYPE"),
				Account_name = new Property(5, String.class, "account_name", false, "ACCOUNT_NAME");
	}

	public AccountTypeDao(org.greenrobot.greendao.internal.DaoConfig config) {
		super(config);
	}

	public AccountTypeDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
	@Override
	protected void bindValues(DatabaseStatement stmt, AccountType entity) {
		// With any other statement wrapper this cast throws ClassCastException.
		bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, AccountType entity) {
		// Statements are reused, and null fields are skipped below, so clearing first makes those
		// columns NULL instead of keeping the previous entity's values.
		stmt.clearBindings();
 
		Long id = entity.getId();
		// An unbound id inserts NULL into "_id", so SQLite generates the row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		Long account_type_id = entity.getAccount_type_id();
		if (account_type_id != null) {
			stmt.bindLong(2, account_type_id);
		}
 
		Long contacts_id = entity.getContacts_id();
		if (contacts_id != null) {
			stmt.bindLong(3, contacts_id);
		}
 
		Long contacts_system_id = entity.getContacts_system_id();
		if (contacts_system_id != null) {
			stmt.bindLong(4, contacts_system_id);
		}
 
		String account_type = entity.getAccount_type();
		if (account_type != null) {
			stmt.bindString(5, account_type);
		}
 
		String account_name = entity.getAccount_name();
		if (account_name != null) {
			stmt.bindString(6, account_name);
		}
	}

	@Override
	public Long getKey(AccountType entity) {
		// Null-safe, unlike hasKey below, which throws NullPointerException for a null entity.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(AccountType entity) {
		return entity.getId() != null;
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity's slice of the row, whatever the offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}	
	
	@Override
	public AccountType readEntity(Cursor cursor, int offset) {
		// The offset allows reading from a wider row; with offset 3, id comes from column 3 and
		// account_name from column 8.
		AccountType entity = new AccountType( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // account_type_id
			cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // contacts_id
			cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // contacts_system_id
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // account_type
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // account_name
		);
		return entity;
	}
	 
	@Override
	public void readEntity(Cursor cursor, AccountType entity, int offset) {
		// Overwrites every field of an existing instance, including the id, with the row's values.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setAccount_type_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setContacts_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
		entity.setContacts_system_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
		entity.setAccount_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setAccount_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
	}
	
	@Override
	protected Long updateKeyAfterInsert(AccountType entity, long rowId) {
		// Writing the generated id back lets later updates or deletes of this same object find its
		// row.
		entity.setId(rowId);
		return rowId;
	}
	
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement does nothing if the table already exists.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT_TYPE' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'ACCOUNT_TYPE_ID' INTEGER," + // 1: account_type_id
				"'CONTACTS_ID' INTEGER," + // 2: contacts_id
				"'CONTACTS_SYSTEM_ID' INTEGER," + // 3: contacts_system_id
				"'ACCOUNT_TYPE' TEXT," + // 4: account_type
				"'ACCOUNT_NAME' TEXT);"); // 5: account_name
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT_TYPE'";
		db.execSQL(sql);
	}
	
}
