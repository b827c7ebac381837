/*
 * Plain value holder for four nullable fields. updateInfo copies all of them and backs the copy
 * constructor, so a copy starts equal to its source, id included.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * External id of a group or contact: the id another client gave it (extId) and that client's id.
 * Not stored in a table.
 */
public class ExternalIds {

    private Long id;
    private String contacts_id;
    private String extId;
    private String client_id;

    public ExternalIds() {
    }

    public ExternalIds(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is id, contacts_id, extId, client_id. Swapping the two middle strings still
     * compiles, because both are String.
     */
    public ExternalIds(Long id, String contacts_id, String extId, String client_id) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.extId = extId;
        this.client_id = client_id;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public ExternalIds(ExternalIds src) {
        // All four fields are immutable types, so setters on the copy leave the source unchanged.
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

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(ExternalIds src) {
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setExtId(src.getExtId());
        setClient_id(src.getClient_id());
    }

}
