/*
 * A plain greenDAO entity read and written by ContactSystemDao, with boxed fields so that every
 * column can be NULL.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * Row of the CONTACT_SYSTEM table: links a contact to the phone contact it was imported from, with
 * that contact's version at import and whether the contact was changed since.
 */
public class ContactSystem {

    private Long id;
    /**
     * The contact id and the phone contact's id are stored as numbers in INTEGER columns.
     */
    private Long contacts_id;
    private Long contacts_system_id;
    private Long last_updated;
    /**
     * Boxed, so an unknown state is null rather than false; the DAO writes true as 1 and false as
     * 0.
     */
    private Boolean is_updated;

    public ContactSystem() {
    }

    public ContactSystem(Long id) {
        this.id = id;
    }

    public ContactSystem(Long id, Long contacts_id, Long contacts_system_id, Long last_updated, Boolean is_updated) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.contacts_system_id = contacts_system_id;
        this.last_updated = last_updated;
        this.is_updated = is_updated;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public ContactSystem(ContactSystem src) {
        // Goes through updateInfo, so a null source throws before any field is set.
        updateInfo(src);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContacts_id() {
        return contacts_id;
    }

    public void setContacts_id(Long contacts_id) {
        this.contacts_id = contacts_id;
    }

    public Long getContacts_system_id() {
        return contacts_system_id;
    }

    public void setContacts_system_id(Long contacts_system_id) {
        this.contacts_system_id = contacts_system_id;
    }

    public Long getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(Long last_updated) {
        this.last_updated = last_updated;
    }

    public Boolean getIs_updated() {
        return is_updated;
    }

    public void setIs_updated(Boolean is_updated) {
        this.is_updated = is_updated;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(ContactSystem src) {
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setContacts_system_id(src.getContacts_system_id());
        setLast_updated(src.getLast_updated());
        setIs_updated(src.getIs_updated());
    }

}
