/*
 * Holds one telephone entry of a contact as five plain fields with getters and setters. updateInfo
 * overwrites all of them from another instance, and the copy constructor is that same call on an
 * empty object, so a copy and its source keep the same id until setId changes one of them.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * Row of the TELEPHONES table; contacts_id is a string, not a numeric key.
 */
public class Telephones {

    private Long id;
    private String contacts_id;
    private String kindof;
    private String label;
    private String number;

    public Telephones() {
    }

    public Telephones(Long id) {
        this.id = id;
    }

    /**
     * Assigns the fields in the same order that updateInfo copies them, so a row built here and a
     * row copied from it hold equal values.
     */
    public Telephones(Long id, String contacts_id, String kindof, String label, String number) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.kindof = kindof;
        this.label = label;
        this.number = number;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public Telephones(Telephones src) {
        // The fields start out null, and updateInfo then replaces every one of them, so nothing
        // from the no-argument state remains.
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

    public String getKindof() {
        return kindof;
    }

    public void setKindof(String kindof) {
        this.kindof = kindof;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(Telephones src) {
        // The id is copied along with the data, so calling setId(null) afterwards is the way to
        // make a copy count as a new row.
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setKindof(src.getKindof());
        setLabel(src.getLabel());
        setNumber(src.getNumber());
    }

}
