/*
 * Holds one CONTACTS_TAGS row in memory: a local id plus two string ids. ContactsTagsDao builds
 * instances from cursor rows and reads the getters back when binding statements. updateInfo copies
 * all three fields and backs the copy constructor.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * Row of the CONTACTS_TAGS table: links a contact to a tag.
 */
public class ContactsTags {

    /**
     * Local _id row key; it stays null until ContactsTagsDao.updateKeyAfterInsert sets it after an
     * insert.
     */
    private Long id;
    private String contacts_id;
    private String tags_id;

    public ContactsTags() {
    }

    public ContactsTags(Long id) {
        this.id = id;
    }

    public ContactsTags(Long id, String contacts_id, String tags_id) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.tags_id = tags_id;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public ContactsTags(ContactsTags src) {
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

    public String getTags_id() {
        return tags_id;
    }

    public void setTags_id(String tags_id) {
        this.tags_id = tags_id;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(ContactsTags src) {
        // All fields are immutable types, so the copy and the source don't affect each other
        // afterwards.
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setTags_id(src.getTags_id());
    }

}
