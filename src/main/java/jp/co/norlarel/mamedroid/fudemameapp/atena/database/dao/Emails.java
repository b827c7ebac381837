/*
 * Plain entity for one row of the EMAILS table; EmailsDao reads and writes it through the
 * constructors and setters below.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

public class Emails {

    /**
     * Stays null until the row is stored, when EmailsDao fills it with the SQLite rowid; if it is
     * already set, the insert uses that value as the key.
     */
    private Long id;
    private String contacts_id;
    private String kindof;
    private String label;
    private String address;

    public Emails() {
    }

    public Emails(Long id) {
        this.id = id;
    }

    public Emails(Long id, String contacts_id, String kindof, String label, String address) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.kindof = kindof;
        this.label = label;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getContacts_id() {
        return contacts_id;
    }

    public Long getId() {
        return id;
    }

    public String getKindof() {
        return kindof;
    }

    public String getLabel() {
        return label;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContacts_id(String contacts_id) {
        this.contacts_id = contacts_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKindof(String kindof) {
        this.kindof = kindof;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Copies every field, id included, so afterwards this object refers to the same row as the
     * argument; a null argument throws NullPointerException.
     */
    public void updateInfo(Emails emails){
        setId(emails.getId());
        setContacts_id(emails.getContacts_id());
        setKindof(emails.getKindof());
        setLabel(emails.getLabel());
        setAddress(emails.getAddress());
    }

    /**
     * Builds the copy through updateInfo, so the new object gets the same id and string values as
     * the source.
     */
    public Emails(Emails emails) {
        updateInfo(emails);
    }


}
