/*
 * Plain entity for one PICTURES row: a nullable Long key and four text fields, namely two contact
 * references, an image value and a path. PicturesDao builds it through the five-argument
 * constructor in cursor-column order and reads the getters when binding. updateInfo and the copy
 * constructor copy all five fields, key included.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.content.Context;

/**
 * Row of the PICTURES table: the server image name and the local file path of one contact picture.
 */
public class Pictures {

    /**
     * Null until the row is inserted; PicturesDao.updateKeyAfterInsert then stores the SQLite row
     * id here.
     */
    private Long id;
    /**
     * contacts_id and contacts_server_id are separate TEXT columns, and nothing in this class ties
     * one to the other.
     */
    private String contacts_id;
    private String contacts_server_id;
    private String image;
    /**
     * Stored in the PATH_IMAGE column, separately from image; null leaves that column NULL when
     * bound.
     */
    private String path_image;

    public Pictures() {
    }

    public Pictures(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches cursor columns 0 to 4 in PicturesDao.readEntity.
     */
    public Pictures(Long id, String contacts_id, String contacts_server_id, String image, String path_image) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.contacts_server_id = contacts_server_id;
        this.image = image;
        this.path_image = path_image;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public Pictures(Pictures src) {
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

    public String getContacts_server_id() {
        return contacts_server_id;
    }

    public void setContacts_server_id(String contacts_server_id) {
        this.contacts_server_id = contacts_server_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath_image() {
        return path_image;
    }

    public void setPath_image(String path_image) {
        this.path_image = path_image;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(Pictures src) {
        // The id is copied as well, so afterward this object refers to src's row, and an update
        // through it writes to that row.
        setId(src.getId());
        setContacts_id(src.getContacts_id());
        setContacts_server_id(src.getContacts_server_id());
        setImage(src.getImage());
        setPath_image(src.getPath_image());
    }

    /** Deletes this row; the db wrapper supplies the DAO call, the plain entity does nothing. */
    public void delete(Context context) {
    }

    /** Inserts this row; the db wrapper supplies the DAO call, the plain entity inserts nothing. */
    public Long insert(Context context) {
        // Always returns null, so a caller of this class never receives a row id from it.
        return null;
    }

    /** Writes this row back; the db wrapper supplies the DAO call, the plain entity does nothing. */
    public void update(Context context) {
    }

}
