/*
 * Plain record for one ADDRESSES row, read and written by AddressesDao, plus a static migration
 * step that adds the default-address column to an existing table. All fields are boxed, so a SQL
 * NULL in any column maps to a null field. The copy constructor and updateInfo copy all fourteen
 * fields, including the id.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.database.sqlite.SQLiteDatabase;

public class Addresses {

	/**
	 * 既存の ADDRESSES テーブルに IS_DEFAULT_ADD カラムを追加する。
	 * @param db 対象のデータベース
	 */
	public static void insertDefaultAddCol(SQLiteDatabase db) {
		// SQLite rejects adding a column that already exists, so running this on a table that has
		// IS_DEFAULT_ADD throws SQLException.
		String str0 = "ALTER TABLE \"ADDRESSES\" ADD COLUMN \"IS_DEFAULT_ADD\" BOOLEAN DEFAULT 'FALSE'";
		db.execSQL(str0);
	}

	private Long id;
	private String contacts_id;
	private String kindof;
	private String label;
	private String country;
	private String zipcode;
	private String region;
	private String city;
	private String street;
	private String pobox;
	private String building;
	private String station;
	private String geolocation;
	/**
	 * Stored as 1, 0 or NULL by AddressesDao; null means no value was saved.
	 */
	private Boolean isDefaultAddress;

	public Addresses() {

	}

	public Addresses(Long id) {
		this.id = id;
	}

	/**
	 * Copies through updateInfo, so a null source throws NullPointerException.
	 */
	public Addresses(Addresses addresses) { this.updateInfo(addresses);
	}

	/**
	 * The parameter order matches the column order that AddressesDao.readEntity passes in.
	 */
	public Addresses(final Long id, final String contacts_id,
					 final String kindof, final String label, final String country, final String zipcode,
					 final String region, final String city, final String street, final String pobox,
					 final String building, final String station, final String geolocation, final Boolean isDefaultAddress) {
		this.id = id;
		this.contacts_id = contacts_id;
		this.kindof = kindof;
		this.label = label;
		this.country = country;
		this.zipcode = zipcode;
		this.region = region;
		this.city = city;
		this.street = street;
		this.pobox = pobox;
		this.building = building;
		this.station = station;
		this.geolocation = geolocation;
		this.isDefaultAddress = isDefaultAddress;
	}

	public String getBuilding() {
		return building;
	}

	public String getCity() {
		return city;
	}

	public String getContacts_id() {
		return contacts_id;
	}

	public String getCountry() {
		return country;
	}

	public String getGeolocation() {
		return geolocation;
	}

	public Long getId() {
		return id;
	}

	public Boolean getIsDefaultAddress() {
		return isDefaultAddress;
	}

	public String getKindof() {
		return kindof;
	}

	public String getLabel() {
		return label;
	}


	public String getPobox() {
		return pobox;
	}

	public String getRegion() {
		return region;
	}

	public String getStation() {
		return station;
	}

	public String getStreet() {
		return street;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setContacts_id(String contacts_id) {
		this.contacts_id = contacts_id;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setGeolocation(String geolocation) {
		this.geolocation = geolocation;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsDefaultAddress(Boolean isDefaultAddress) {
		this.isDefaultAddress = isDefaultAddress;
	}

	public void setKindof(String kindof) {
		this.kindof = kindof;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPobox(String pobox) {
		this.pobox = pobox;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * The id is copied too, so afterwards this object refers to the same database row as the
	 * source.
	 */
	public void updateInfo(Addresses addresses) {
		this.setId(addresses.getId());
		this.setContacts_id(addresses.getContacts_id());
		this.setKindof(addresses.getKindof());
		this.setLabel(addresses.getLabel());
		this.setCountry(addresses.getCountry());
		this.setZipcode(addresses.getZipcode());
		this.setRegion(addresses.getRegion());
		this.setCity(addresses.getCity());
		this.setStreet(addresses.getStreet());
		this.setPobox(addresses.getPobox());
		this.setBuilding(addresses.getBuilding());
		this.setStation(addresses.getStation());
		this.setGeolocation(addresses.getGeolocation());
		this.setIsDefaultAddress(addresses.getIsDefaultAddress());
	}
}
