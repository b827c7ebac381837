/*
 * Plain entity for one PICTURE_SIZE row: a nullable Long key with a nullable Integer width and
 * height. PictureSizeDao builds it through the three-argument constructor and reads the getters
 * when binding. Boxed Integers let a NULL column stay null instead of turning into 0.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.content.Context;

/**
 * Row of the PICTURE_SIZE table: width and height of an image.
 */
public class PictureSize {

    /**
     * Null until the row is inserted; PictureSizeDao.updateKeyAfterInsert then sets it to the
     * SQLite row id.
     */
    private Long id;
    /**
     * Null leaves the WIDTH column NULL when bound; height behaves the same way for HEIGHT.
     */
    private Integer width;
    private Integer height;

    public PictureSize() {
    }

    public PictureSize(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches cursor columns 0 to 2 in PictureSizeDao.readEntity.
     */
    public PictureSize(Long id, Integer width, Integer height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public PictureSize(PictureSize src) {
        updateInfo(src);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(PictureSize src) {
        setId(src.getId());
        setWidth(src.getWidth());
        setHeight(src.getHeight());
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
