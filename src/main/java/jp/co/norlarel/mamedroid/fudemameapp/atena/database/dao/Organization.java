/*
 * Holds one ORGANIZATION row: a contact's organization name, kana, two department fields, title
 * and display flag. OrganizationDao fills the row and reads it through the accessors. The display
 * flag has three states in the object: null when the column is NULL, otherwise true or false.
 * getIsDisplay passes it to the DAO unchanged, while isDisplay() collapses it to a plain boolean.
 * insertIsDisplayColumn is a separate schema step for tables that lack that column.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row of the ORGANIZATION table. isDisplay says whether the organization is shown for the contact.
 */
public class Organization {

    /**
     * Adds the IS_DISPLAY column to an ORGANIZATION table from before schema version 3; existing
     * rows are not displayed.
     */
    public static void insertIsDisplayColumn(SQLiteDatabase db) {
        // Runs once per database: SQLite rejects ADD COLUMN for a column that already exists, so a
        // second call throws.
        db.execSQL("ALTER TABLE \"ORGANIZATION\" ADD COLUMN \"IS_DISPLAY\" INTEGER DEFAULT 0");
    }

    /**
     * Null for an object with no row yet, which lets the insert leave the id to SQLite.
     */
    private Long id;
    private String contacts_id;
    private String name;
    private String kana;
    private String dept1;
    private String dept2;
    private String title;
    /**
     * Boxed so that a NULL IS_DISPLAY can be told apart from 0; isDisplay() gives the collapsed
     * form.
     */
    private Boolean isDisplay;

    public Organization() {
    }

    public Organization(Long id) {
        this.id = id;
    }

    public Organization(Long id, String contacts_id, String name, String kana, String dept1, String dept2, String title, Boolean isDisplay) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.name = name;
        this.kana = kana;
        this.dept1 = dept1;
        this.dept2 = dept2;
        this.title = title;
        this.isDisplay = isDisplay;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public Organization(Organization src) {
        // updateInfo sets every field, so a field added to the class must also be added there for
        // copies to carry it.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKana() {
        return kana;
    }

    public void setKana(String kana) {
        this.kana = kana;
    }

    public String getDept1() {
        return dept1;
    }

    public void setDept1(String dept1) {
        this.dept1 = dept1;
    }

    public String getDept2() {
        return dept2;
    }

    public void setDept2(String dept2) {
        this.dept2 = dept2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(Boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(Organization src) {
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setName(src.getName());
        setKana(src.getKana());
        setDept1(src.getDept1());
        setDept2(src.getDept2());
        setTitle(src.getTitle());
        setIsDisplay(src.getIsDisplay());
    }

    /** A null flag counts as not displayed. */
    public boolean isDisplay() {
        // For example, null gives false and Boolean.TRUE gives true. The null check comes first
        // because unboxing null would throw.
        return isDisplay != null && isDisplay;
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
