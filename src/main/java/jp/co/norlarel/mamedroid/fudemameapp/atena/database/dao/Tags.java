/*
 * Plain entity for one TAGS row: a nullable Long key and a nullable name. TagsDao builds it
 * through the two-argument constructor and reads the getters when binding. Unlike the picture
 * entities, it has no insert, update or delete methods.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * Row of the TAGS table: a tag name shared by contacts.
 */
public class Tags {

    /**
     * Null until the row is inserted; TagsDao.updateKeyAfterInsert then sets it to the row id.
     */
    private Long id;
    private String name;

    public Tags() {
    }

    public Tags(Long id) {
        this.id = id;
    }

    public Tags(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public Tags(Tags src) {
        updateInfo(src);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(Tags src) {
        // The id is copied too, so afterward this object refers to src's row.
        setId(src.getId());
        setName(src.getName());
    }

}
