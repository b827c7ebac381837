/*
 * Wraps a greenDAO ContactSystem row so callers can look up a contact's import link, flag it as
 * edited, and write it back. findByContactsId copies the first matching row into a new record.
 * markUpdated only changes the object in memory, so saveChanges must follow for the flag to reach
 * the database.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.sync;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactSystem;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactSystemDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;

/**
 * The link between a contact and the phone contact it was imported from.
 */
public class ContactSystemRecord extends ContactSystem {

    public ContactSystemRecord(ContactSystem src) {
        super(src);
    }

    /**
     * Returns the first link row of the contact, or null when it was not imported.
     */
    public static ContactSystemRecord findByContactsId(Context context, Long contactsId) {
        final QueryBuilder<ContactSystem> builder = DataManager.getInstance(context).getDaoSession().getContactSystemDao().queryBuilder();
        builder.where(ContactSystemDao.Properties.Contacts_id.eq(contactsId));
        // Every matching row is loaded but only the first is used, and the query sets no order.
        List<ContactSystem> list = builder.list();
        return list.size() > 0 ? new ContactSystemRecord(list.get(0)) : null;
    }

    /**
     * Notes that the contact was changed in the app since it was imported.
     */
    public void markUpdated() {
        setIs_updated(true);
    }

    public void saveChanges(Context context) {
        // update writes the row by its key, so the record must stand for an existing row, such as
        // one that findByContactsId returns.
        DataManager.getInstance(context).getDaoSession().getContactSystemDao().update(this);
    }
}
