/*
 * A plain greenDAO entity with a nullable Long key and two String references, read and written by
 * ContactFaceDao; a null id means the row has not been inserted yet.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * Row of the CONTACT_FACE table: links a contact to its face picture.
 */
public class ContactFace {

    /**
     * Null until insert; ContactFaceDao then sets it to the SQLite row id.
     */
    private Long id;
    private String contacts_id;
    private String pictures_id;

    public ContactFace() {
    }

    public ContactFace(Long id) {
        this.id = id;
    }

    public ContactFace(Long id, String contacts_id, String pictures_id) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.pictures_id = pictures_id;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public ContactFace(ContactFace src) {
        // Goes through updateInfo, so a null source throws before any field is set.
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

    public String getPictures_id() {
        return pictures_id;
    }

    public void setPictures_id(String pictures_id) {
        this.pictures_id = pictures_id;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(ContactFace src) {
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setPictures_id(src.getPictures_id());
    }

}
