/*
 * Holds one JOINT_NAMES row as nullable fields. JointNamesDao fills them through the setters when
 * it reads a cursor and reads them through the getters when it binds a statement. The id is the
 * row key: it is null until the DAO writes back the row id after an insert. All other fields are
 * plain strings with no checks or conversion here.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.content.Context;

/**
 * Row of the JOINT_NAMES table: one joint name printed with a contact.
 */
public class JointNames {

    /**
     * Null means the object has no row yet; JointNamesDao binds it as NULL so SQLite assigns one.
     */
    private Long id;
    /**
     * Kept as a String and stored in a TEXT column, like every field here except id.
     */
    private String contacts_id;
    private String lastname;
    private String firstname;
    private String lastkana;
    private String firstkana;
    private String suffix;
    private String birthdate;
    private String gender;

    public JointNames() {
    }

    public JointNames(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the table's column order, which JointNamesDao.readEntity relies
     * on when it passes cursor values by position.
     */
    public JointNames(Long id, String contacts_id, String lastname, String firstname, String lastkana, String firstkana, String suffix, String birthdate, String gender) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.lastname = lastname;
        this.firstname = firstname;
        this.lastkana = lastkana;
        this.firstkana = firstkana;
        this.suffix = suffix;
        this.birthdate = birthdate;
        this.gender = gender;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public JointNames(JointNames src) {
        // Runs through the same setters as updateInfo, so a field added to updateInfo is copied by
        // this constructor too.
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

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(JointNames src) {
        // A field added to the class must also be added here, or copies made by the copy
        // constructor will leave it null and updated objects will keep their old value.
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setLastname(src.getLastname());
        setFirstname(src.getFirstname());
        setLastkana(src.getLastkana());
        setFirstkana(src.getFirstkana());
        setSuffix(src.getSuffix());
        setBirthdate(src.getBirthdate());
        setGender(src.getGender());
    }

    /** Hook run before the birth date is stored; the db wrapper normalises it. */
    protected void checkBirthDate() {
    }

    /** Deletes this row; the db wrapper supplies the DAO call, the plain entity does nothing. */
    public void delete(Context context) {
    }

    /** Inserts this row; the db wrapper supplies the DAO call, the plain entity inserts nothing. */
    public Long insert(Context context) {
        return null;
    }

    /** Writes this row back; the db wrapper supplies the DAO call, the plain entity does nothing. */
    public void update(Context context) {
    }

}
