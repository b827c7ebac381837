/*
 * Plain entity for one row of the WEBURLS table: a Long id key and four strings linking a URL, its
 * kind and its label to a contact by contacts_id. updateInfo copies all five fields from another
 * instance, and the copy constructor builds on it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * Entity mapped to table "WEBURLS".
 */

public class Weburls {

    /**
     * Stays null until it is set or an insert assigns the rowid.
     */
    private Long id;
    private String contacts_id;
    private String kindof;
    private String label;
    private String url;

    public Weburls() {
    }

    public Weburls(Long id) {
        this.id = id;
    }

    public Weburls(Long id, String contacts_id, String kindof, String label, String url) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.kindof = kindof;
        this.label = label;
        this.url = url;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Copies through updateInfo, so obj must not be null.
     */
    public Weburls(Weburls obj){
        updateInfo(obj);
    }

    /**
     * The id is overwritten too, so afterwards this instance refers to the same table row as obj.
     * The strings are shared, not duplicated.
     */
    public void updateInfo(Weburls obj){
        this.setId(obj.getId());
        this.setContacts_id(obj.getContacts_id());
        this.setKindof(obj.getKindof());
        this.setLabel(obj.getLabel());
        this.setUrl(obj.getUrl());
    }

}
