/*
 * Plain entity with four nullable fields, an id and three strings, plus a copy constructor built
 * on updateInfo.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

public class Extendprops {

    /**
     * The id is boxed, so it may be null; the no-argument constructor leaves it null.
     */
    private Long id;
    private String contacts_id;
    private String data;
    private String client_id;

    public Extendprops() {
    }

    public Extendprops(Long id) {
        this.id = id;
    }

    public Extendprops(Long id, String contacts_id, String data, String client_id) {
        this.id = id;
        this.contacts_id = contacts_id;
        this.data = data;
        this.client_id = client_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getContacts_id() {
        return contacts_id;
    }

    public String getData() {
        return data;
    }

    public Long getId() {
        return id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setContacts_id(String contacts_id) {
        this.contacts_id = contacts_id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Overwrites all four fields from extend, id included, so both objects carry the same key
     * afterwards. The strings are shared rather than copied, which needs no deeper copy because
     * String is immutable. A null extend throws NullPointerException.
     */
    public void updateInfo(Extendprops extend){
        setId(extend.getId());
        setContacts_id(extend.getContacts_id());
        setData(extend.getData());
        setClient_id(extend.getClient_id());
    }

    public Extendprops(Extendprops extend) {
        updateInfo(extend);
    }

}
