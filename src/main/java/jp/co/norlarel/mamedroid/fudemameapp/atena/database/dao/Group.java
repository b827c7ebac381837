/*
 * Holds one GROUP row in memory: a local id plus seven strings. users, external_ids and
 * extendprops are each kept as a single string with no parsing here, so any structure in them is
 * up to the code that sets them. updateInfo copies all eight fields and is what the copy
 * constructor runs, so a copy keeps the source's id.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

/**
 * Row of the GROUP table: one cloud address-book group; group_id is the server id.
 */
public class Group {

    /**
     * Local row key, separate from the server's group_id; as a Long it can be null.
     */
    private Long id;
    private String group_id;
    private String name;
    private String owner_id;
    private String created_at;
    private String users;
    private String external_ids;
    private String extendprops;

    public Group() {
    }

    public Group(Long id) {
        this.id = id;
    }

    /**
     * Eight parameters in the order id, group_id, name, owner_id, created_at, users, external_ids,
     * extendprops. Seven are String, so the compiler can't catch two of them swapped.
     */
    public Group(Long id, String group_id, String name, String owner_id, String created_at, String users, String external_ids, String extendprops) {
        this.id = id;
        this.group_id = group_id;
        this.name = name;
        this.owner_id = owner_id;
        this.created_at = created_at;
        this.users = users;
        this.external_ids = external_ids;
        this.extendprops = extendprops;
    }

    /**
     * Copy constructor; the copy takes the source's id, so both refer to the same row.
     */
    public Group(Group src) {
        // All fields are immutable types, so the copy and the source change independently
        // afterwards.
        updateInfo(src);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getExternal_ids() {
        return external_ids;
    }

    public void setExternal_ids(String external_ids) {
        this.external_ids = external_ids;
    }

    public String getExtendprops() {
        return extendprops;
    }

    public void setExtendprops(String extendprops) {
        this.extendprops = extendprops;
    }

    /**
     * Copies every field, id included; a null argument throws a NullPointerException.
     */
    public void updateInfo(Group src) {
        // A field left out of this list would stay null in copies made by the copy constructor.
        setId(src.getId());
        setGroup_id(src.getGroup_id());
        setName(src.getName());
        setOwner_id(src.getOwner_id());
        setCreated_at(src.getCreated_at());
        setUsers(src.getUsers());
        setExternal_ids(src.getExternal_ids());
        setExtendprops(src.getExtendprops());
    }

}
