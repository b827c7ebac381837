/*
 * Assembles one contact from the Android contacts provider. fromCursor takes the id and photo id
 * from the current row of a contacts cursor and the last-updated value from the contact's raw
 * contacts. loadDetails then calls each per-kind loader with the same id and stores the results.
 * The name must be loaded before phones, because ContactName.hasPhoneNumber decides whether phones
 * are queried. Single-valued fields keep only the first row a loader returns, and list fields keep
 * the whole list. Fields never loaded stay null, except ims, which starts empty.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class ContactRecord {

    /**
     * 連絡先ID
     */
    private int id;
    private ContactName name;
    private EventRow address;
    private ArrayList<SystemTelephoneData> phones;
    private ArrayList<EmailRow> emails;
    private ArrayList<SystemWeburlData> websites;
    private NoteRow event;
    private ArrayList<ContactRelation> relations;
    private ContactOrganization organization;
    private ContactPhoto photo;
    /**
     * 最終更新（RawContacts のバージョン）
     */
    private long lastUpdated;
    /**
     * Starts as an empty list; setIms accepts null and stores it as given.
     */
    private ArrayList<PostalAddressRow> ims = new ArrayList<>();

    public ContactRecord() {
        new AccountInfo();
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public EventRow getAddress() {
        return address;
    }

    public void setPhones(ArrayList<SystemTelephoneData> phones) {
        this.phones = phones;
    }

    public int getId() {
        return id;
    }

    public NoteRow getEvent() {
        return event;
    }

    public ContactOrganization getOrganization() {
        return organization;
    }

    public ArrayList<SystemTelephoneData> getPhones() {
        return phones;
    }

    public ContactPhoto getPhoto() {
        return photo;
    }

    public ArrayList<ContactRelation> getRelations() {
        return relations;
    }

    public ContactName getName() {
        return name;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public ArrayList<SystemWeburlData> getWebsites() {
        return websites;
    }

    /**
     * A null argument is replaced by an empty ContactName, so getName never returns null once this
     * has been called, and loadDetails always calls it.
     */
    public void setName(ContactName name) {
        if (name == null) {
            this.name = new ContactName();
        } else {
            this.name = name;
        }
    }

    public void setEmails(ArrayList<EmailRow> emails) {
        this.emails = emails;
    }

    public ArrayList<EmailRow> getEmails() {
        return emails;
    }

    public void setRelations(ArrayList<ContactRelation> relations) {
        this.relations = relations;
    }

    public void setWebsites(ArrayList<SystemWeburlData> websites) {
        this.websites = websites;
    }

    public void setAddress(EventRow address) {
        this.address = address;
    }

    public void setEvent(NoteRow event) {
        this.event = event;
    }

    public ArrayList<PostalAddressRow> getIms() {
        return ims;
    }

    /**
     * Each non-null entry's postcode is rewritten in place through
     * AddressRepository.formatPostcode, so the caller's objects change too; a null list is stored
     * as null.
     */
    public void setIms(ArrayList<PostalAddressRow> ims) {

        this.ims = ims;

        if (this.ims != null) {
            for (PostalAddressRow dialogData : this.ims) {
                if (dialogData != null) {
                    dialogData.setPostcode(AddressRepository.formatPostcode(dialogData.getPostcode()));
                }
            }
        }
    }

    public void setOrganization(ContactOrganization organization) {
        this.organization = organization;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** 連絡先カーソルの現在行から連絡先を生成 */
    public static ContactRecord fromCursor(Context context, Cursor cursor, ContentResolver contentResolver) {

        // The cursor must already be positioned on a row that has the Contacts._ID column; this
        // method never moves it.
        ContactRecord contactRecord = new ContactRecord();

        contactRecord.setId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

        Long lastUpdated = 0L;
        try {
            lastUpdated = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
        } catch (Exception e) {
            AppLog.log(ContactRecord.class.toString(), e.toString());
        }

        // lastUpdated is replaced by the raw contacts' version from queryLastUpdated, which is the
        // value the record keeps.
        lastUpdated = contactRecord.queryLastUpdated(contentResolver);
        ContactRecord contact = contactRecord;
        contact.setLastUpdated(lastUpdated);

        int photoId = 0;
        try {
            photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
        } catch (Exception e) {
            AppLog.log(ContactRecord.class.toString(), e.toString());
        }

        // A photo object exists only for a positive PHOTO_ID; with 0, or when reading the column
        // fails, getPhoto returns null.
        if (photoId > 0) {
            ContactPhoto photo = new ContactPhoto();
            photo.setDataId(photoId);
            photo.setContactId(contact.getId());
            contactRecord.photo = photo;
        }

        // Runs each per-kind provider query for this id in turn, so building one record costs
        // several provider round trips.
        contact.loadDetails(context, contentResolver);

        return contact;
    }

    /**
     * Returns the VERSION of the last raw contact row the cursor yields, since each row overwrites
     * the previous value. For raw contacts returned with versions 3 then 7, the result is 7. With
     * no rows, the previously stored value is returned unchanged, which is 0 on a new record.
     * Errors from the query itself are not caught here.
     */
    public Long queryLastUpdated(ContentResolver contentResolver) {

        String[] projections = new String[]{
                ContactsContract.RawContacts.VERSION,
                ContactsContract.RawContacts._ID
        };
        Cursor contactCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projections,
                ContactsContract.RawContacts.CONTACT_ID + " = ?",
                new String[]{String.valueOf(this.getId())}
                , null);


        if (contactCursor != null && contactCursor.getCount() > 0) {

            while (contactCursor.moveToNext()) {

                Long lastUpdated = 0L;

                try {
                    // A failed read stores 0 for that row, which a later row may overwrite.
                    lastUpdated = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                } catch (Exception e) {
                    AppLog.log(ContactRecord.class.toString(), e.toString());
                }

                this.setLastUpdated(lastUpdated);

                int rawId = 0;

                try {
                    rawId = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                } catch (Exception e) {
                    AppLog.log(ContactRecord.class.toString(), e.toString());
                }
            }
        }

        if (contactCursor != null) {
            contactCursor.close();
        }


        return this.getLastUpdated();
    }

    /**
     * Order matters: the name is loaded first because its hasPhoneNumber flag gates the phone
     * query, and when the flag is false, phones stays null rather than an empty list. For events,
     * notes and organizations only the first returned element is kept, and an empty result leaves
     * the field unchanged.
     */
    public void loadDetails(Context context, ContentResolver contentResolver) {

        // 名前
        this.setName(ContactName.loadByContactId(context, id, contentResolver));

        if (this.getName() != null && this.getName().hasPhoneNumber()) {
            // 電話番号
            this.setPhones(SystemTelephoneData.loadByContactId(id, contentResolver));
        }

        List<EventRow> events = EventRow.loadEvents(id, contentResolver);
        if (events.size() > 0) {
            // 住所
            this.setAddress(events.get(0));
        }

        AccountInfo account = AccountInfo.loadRawAccount(id, contentResolver);
        // 種別・アカウント名
        this.setAccount(account);

        ArrayList<EmailRow> emails = EmailRow.loadEmails(id, contentResolver);
        // emails
        this.setEmails(emails);

        ArrayList<SystemWeburlData> websites = SystemWeburlData.loadByContactId(id, contentResolver);

        // websites
        this.setWebsites(websites);

        List<NoteRow> notes = NoteRow.loadNotes(id, contentResolver);
        if (notes.size() > 0) {
            // 誕生日・記念日
            this.setEvent(notes.get(0));
        }

        // setIms also normalizes each postcode, so the stored entries are already formatted.
        ArrayList<PostalAddressRow> ims = PostalAddressRow.loadPostalAddresses(id, contentResolver);
        // IMS
        this.setIms(ims);

        List<ContactOrganization> organizations = ContactOrganization.loadByContactId(id, contentResolver);

        if (organizations.size() > 0) {
            // company
            this.setOrganization(organizations.get(0));
        }

        ArrayList<ContactRelation> relations = ContactRelation.loadByContactId(id, contentResolver);
        // relations ・続柄
        this.setRelations(relations);
    }

    public void setAccount(AccountInfo accountInfo) {
        
    }

}
