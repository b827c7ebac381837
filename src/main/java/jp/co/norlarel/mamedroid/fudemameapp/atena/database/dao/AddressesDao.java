/*
 * greenDAO mapper between Addresses objects and the ADDRESSES table. The ordinals in Properties,
 * the column order in createTable, the bind positions and the cursor offsets must stay in step: a
 * field with ordinal n is read at offset + n and bound at position n + 1. The default-address flag
 * is stored as an INTEGER, written as 1 or 0 and read back as true for any non-zero value. Inserts
 * leave a null id unbound so SQLite assigns the key, and updateKeyAfterInsert writes that key back
 * into the entity.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class AddressesDao extends AbstractDao<Addresses, Long> {

	public static final String TABLENAME = "ADDRESSES";

	/**
	 * Properties of entity Addresses.
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The first argument is the cursor column index, so IsDefaultAdd at ordinal 13 is read at
		 * offset + 13 and bound at position 14.
		 */
		public final static Property
				Id = new Property(0, Long.class, "id", true, "_id"),
				Contacts_id = new Property(1, String.class, "contacts_id", false, "CONTACTS_ID"),
				Kindof = new Property(2, String.class, "kindof", false, "KINDOF"),
				Label = new Property(3, String.class, "label", false, "LABEL"),
				Country = new Property(4, String.class, "country", false, "COUNTRY"),
				Zipcode = new Property(5, String.class, "zipcode", false, "ZIPCODE"),
				Region = new Property(6, String.class, "region", false, "REGION"),
				City = new Property(7, String.class, "city", false, "CITY"),
				Street = new Property(8, String.class, "street", false, "STREET"),
				Pobox = new Property(9, String.class, "pobox", false, "POBOX"),
				Building = new Property(10, String.class, "building", false, "BUILDING"),
				Station = new Property(11, String.class, "station", false, "STATION"),
				Geolocation = new Property(12, String.class, "geolocation", false, "GEOLOCATION"),
				IsDefaultAdd = new Property(13, Boolean.class, "isDefaultAdd", false, "IS_DEFAULT_ADD");
	}

	public AddressesDao(org.greenrobot.greendao.internal.DaoConfig config) {
		super(config);
	}

	public AddressesDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Binds through the SQLiteStatement that StandardDatabase's statement wraps. */
	@Override
	protected void bindValues(DatabaseStatement stmt, Addresses entity) {
		// With any other statement wrapper this cast throws ClassCastException.
		bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Addresses entity) {
		// Statements are reused, and null fields are skipped below, so clearing first makes those
		// columns NULL instead of keeping the previous entity's values.
		stmt.clearBindings();
 
		Long id = entity.getId();
		// An unbound id inserts NULL into "_id", so SQLite generates the row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		String contacts_id = entity.getContacts_id();
		if (contacts_id != null) {
			stmt.bindString(2, contacts_id);
		}
 
		String kindof = entity.getKindof();
		if (kindof != null) {
			stmt.bindString(3, kindof);
		}
 
		String label = entity.getLabel();
		if (label != null) {
			stmt.bindString(4, label);
		}
 
		String country = entity.getCountry();
		if (country != null) {
			stmt.bindString(5, country);
		}
 
		String zipcode = entity.getZipcode();
		if (zipcode != null) {
			stmt.bindString(6, zipcode);
		}
 
		String region = entity.getRegion();
		if (region != null) {
			stmt.bindString(7, region);
		}
 
		String city = entity.getCity();
		if (city != null) {
			stmt.bindString(8, city);
		}
 
		String street = entity.getStreet();
		if (street != null) {
			stmt.bindString(9, street);
		}
 
		String pobox = entity.getPobox();
		if (pobox != null) {
			stmt.bindString(10, pobox);
		}
 
		String building = entity.getBuilding();
		if (building != null) {
			stmt.bindString(11, building);
		}
 
		String station = entity.getStation();
		if (station != null) {
			stmt.bindString(12, station);
		}
 
		String geolocation = entity.getGeolocation();
		if (geolocation != null) {
			stmt.bindString(13, geolocation);
		}

		// true is bound as 1 and false as 0; null stays unbound and is stored as NULL.
		Boolean isDefaultAdd = entity.getIsDefaultAddress();
		if (isDefaultAdd != null) {
			stmt.bindLong(14, isDefaultAdd ? 1L: 0L);
		}
	}

	@Override
	public Long getKey(Addresses entity) {
		// Null-safe, unlike hasKey below, which throws NullPointerException for a null entity.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(Addresses entity) {
		return entity.getId() != null;
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity's slice of the row, whatever the offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}	
	
	@Override
	public Addresses readEntity(Cursor cursor, int offset) {
		// The offset allows reading from a wider row. The flag is true for any non-zero value,
		// e.g. a stored 2 reads as true, 0 as false and NULL as null.
		Addresses entity = new Addresses( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contacts_id
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // kindof
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // country
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // zipcode
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // region
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // city
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // street
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pobox
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // building
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // station
			cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // geolocation
			cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // IsDefaultAdd
		);
		return entity;
	}
	 
	@Override
	public void readEntity(Cursor cursor, Addresses entity, int offset) {
		// Overwrites every field of an existing instance, including the id, with the row's values.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setContacts_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setKindof(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setCountry(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setZipcode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setRegion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setStreet(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setPobox(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setBuilding(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setStation(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setGeolocation(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setIsDefaultAddress(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
	}
	
	@Override
	protected Long updateKeyAfterInsert(Addresses entity, long rowId) {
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
		db.execSQL("CREATE TABLE " + constraint + "\"ADDRESSES\" (" + //
				"\"_id\" INTEGER PRIMARY KEY ," + // 0: id
				"\"CONTACTS_ID\" TEXT," + // 1: contacts_id
				"\"KINDOF\" TEXT," + // 2: kindof
				"\"LABEL\" TEXT," + // 3: label
				"\"COUNTRY\" TEXT," + // 4: country
				"\"ZIPCODE\" TEXT," + // 5: zipcode
				"\"REGION\" TEXT," + // 6: region
				"\"CITY\" TEXT," + // 7: city
				"\"STREET\" TEXT," + // 8: street
				"\"POBOX\" TEXT," + // 9: pobox
				"\"BUILDING\" TEXT," + // 10: building
				"\"STATION\" TEXT," + // 11: station
				"\"GEOLOCATION\" TEXT," + // 12: geolocation
				"\"IS_DEFAULT_ADD\" INTEGER);"); // 13: isDefaultAdd
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESSES\"";
		db.execSQL(sql);
	}
}
