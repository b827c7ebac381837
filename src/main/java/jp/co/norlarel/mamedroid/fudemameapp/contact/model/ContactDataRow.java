/*
 * Base class for rows read from the contacts provider. Only the contact id is stored: setDataId
 * and setRawContactId keep nothing.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

public abstract class ContactDataRow {

    protected int contactId;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setDataId(int dataId) {

    }

    public void setRawContactId(int rawContactId) {

    }
}
