/*
 * Plain entity for one PICTURE_IMAGE_SIZE row: a nullable Long key plus two text references, one
 * to a picture and one to a size entry. PictureImageSizeDao builds instances from cursor rows
 * through the three-argument constructor and reads the getters back when it binds an insert or
 * update. The copy constructor and updateInfo copy all three fields.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.content.Context;

/**
 * Row of the PICTURE_IMAGE_SIZE table: links a picture to the size of its full image.
 */
public class PictureImageSize {

    /**
     * Null until the row is inserted; PictureImageSizeDao.updateKeyAfterInsert then stores the
     * SQLite row id here.
     */
    private Long id;
    /**
     * Kept as a String and written to the TEXT column PICTURES_ID; a null value leaves that column
     * NULL when bound.
     */
    private String pictures_id;
    private String pictures_size_id;

    public PictureImageSize() {
    }

    public PictureImageSize(Long id) {
        this.id = id;
    }

    /**
     * Used by PictureImageSizeDao.readEntity, with the arguments in the same order as cursor
     * columns 0 to 2.
     */
    public PictureImageSize(Long id, String pictures_id, String pictures_size_id) {
        this.id = id;
        this.pictures_id = pictures_id;
        this.pictures_size_id = pictures_size_id;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public PictureImageSize(PictureImageSize src) {
        updateInfo(src);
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

    public String getPictures_size_id() {
        return pictures_size_id;
    }

    public void setPictures_size_id(String pictures_size_id) {
        this.pictures_size_id = pictures_size_id;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(PictureImageSize src) {
        setId(src.getId());
        setPictures_id(src.getPictures_id());
        setPictures_size_id(src.getPictures_size_id());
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
