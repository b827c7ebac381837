/*
 * Holds one contact row in memory and carries it between the CONTACTS table and the rest of the
 * app. ContactsDao builds instances from cursor rows through the full constructor and reads the
 * getters back when binding insert or update statements. Every field is an object type, so each
 * can be null, which the DAO stores as SQL NULL. updateInfo copies all sixteen fields, and the
 * copy constructor is built on it. insertPostReceiveColumns is a schema step for an older table
 * and must run before the DAO reads or writes the CONTACTS_TYPE column.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Row of the CONTACTS table. contacts_id is the server id; contacts_type true marks a sender
 * profile.
 */
public class Contacts {

    /**
     * Adds the CONTACTS_TYPE column (sender profile or addressee) to a CONTACTS table from before
     * schema version 4; existing rows become addressees.
     */
    public static void insertPostReceiveColumns(SQLiteDatabase db) {
        // SQLite refuses to add a column that already exists, so this must run once, and only on a
        // table created without CONTACTS_TYPE. With DEFAULT 0 the DAO reads old rows back as
        // false. A table built by ContactsDao.createTable has no default, so rows inserted there
        // with a null contacts_type read back as null.
        db.execSQL("ALTER TABLE \"CONTACTS\" ADD COLUMN \"CONTACTS_TYPE\" INTEGER DEFAULT 0");
    }

    /**
     * Local row key mapped to the _id primary key. It stays null until
     * ContactsDao.updateKeyAfterInsert stores the SQLite row id after an insert, and
     * ContactsDao.hasKey tests it for null.
     */
    private Long id;
    private String contacts_id;
    private String lastname;
    private String firstname;
    private String lastkana;
    private String firstkana;
    private String suffix;
    private String birthdate;
    private String gender;
    private String code;
    private String memo;
    private String group_id;
    private String etag;
    private String updated_at;
    /**
     * Both Boolean fields have three states: null is stored as SQL NULL, true as 1 and false as 0.
     */
    private Boolean deleted;
    private Boolean contacts_type;

    public Contacts() {
    }

    public Contacts(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column order 0 to 15, which ContactsDao.readEntity relies on
     * when it passes cursor values by position.
     */
    public Contacts(Long id, String contacts_id, String lastname, String firstname, String lastkana, String firstkana, String suffix, String birthdate, String gender, String code, String memo, String group_id, String etag, String updated_at, Boolean deleted, Boolean contacts_type) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.lastname = lastname;
        this.firstname = firstname;
        this.lastkana = lastkana;
        this.firstkana = firstkana;
        this.suffix = suffix;
        this.birthdate = birthdate;
        this.gender = gender;
        this.code = code;
        this.memo = memo;
        this.group_id = group_id;
        this.etag = etag;
        this.updated_at = updated_at;
        this.deleted = deleted;
        this.contacts_type = contacts_type;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public Contacts(Contacts src) {
        // All fields are String, Long or Boolean, which are immutable, so later setter calls on
        // either object leave the other unchanged.
        updateInfo(src);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContacts_id() {
        return contacts_id;
    }

    public void setContacts_id(String contacts_id) {
        this.contacts_id = contacts_id;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastkana() {
        return lastkana;
    }

    public void setLastkana(String lastkana) {
        this.lastkana = lastkana;
    }

    public String getFirstkana() {
        return firstkana;
    }

    public void setFirstkana(String firstkana) {
        this.firstkana = firstkana;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getContacts_type() {
        return contacts_type;
    }

    public void setContacts_type(Boolean contacts_type) {
        this.contacts_type = contacts_type;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(Contacts src) {
        // A field missing from this list would be left untouched here and would stay null in a
        // copy made by the copy constructor.
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setLastname(src.getLastname());
        setFirstname(src.getFirstname());
        setLastkana(src.getLastkana());
        setFirstkana(src.getFirstkana());
        setSuffix(src.getSuffix());
        setBirthdate(src.getBirthdate());
        setGender(src.getGender());
        setCode(src.getCode());
        setMemo(src.getMemo());
        setGroup_id(src.getGroup_id());
        setEtag(src.getEtag());
        setUpdated_at(src.getUpdated_at());
        setDeleted(src.getDeleted());
        setContacts_type(src.getContacts_type());
    }

}
