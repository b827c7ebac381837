/*
 * Holds one PICTURE_EXIF row: a picture reference and its taken value, both kept as text, plus the
 * id key that PictureExifDao fills in after an insert.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.content.Context;

/**
 * Row of the PICTURE_EXIF table: the date a picture was taken.
 */
public class PictureExif {

    /**
     * Null for an object with no row yet; the DAO then inserts NULL and SQLite picks the id.
     */
    private Long id;
    private String pictures_id;
    /**
     * Stored as given in a TEXT column; nothing here checks its format.
     */
    private String taken;

    public PictureExif() {
    }

    public PictureExif(Long id) {
        this.id = id;
    }

    public PictureExif(Long id, String pictures_id, String taken) {
        this.id = id;
        this.pictures_id = pictures_id;
        this.taken = taken;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPictures_id() {
        return pictures_id;
    }

    public void setPictures_id(String pictures_id) {
        this.pictures_id = pictures_id;
    }

    public String getTaken() {
        return taken;
    }

    public void setTaken(String taken) {
        this.taken = taken;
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
