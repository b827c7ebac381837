/*
 * Extends the generated ContactsTags entity, which links a tags_id to a contacts_id. It adds
 * lookups that return the first matching link, or null, plus insert, delete and update through
 * DataManager's shared session.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTagsDao;

public class ContactsTags extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags {

    public ContactsTags() {
    }

    public ContactsTags(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags obj) {
        super(obj);
    }

    /**
     * The tag id comes first in this constructor.
     */
    public ContactsTags(String tags_id, String contacts_id){
        setContacts_id(contacts_id);
        setTags_id(tags_id);
    }

    /**
     * Matches on the tag alone, so it returns some link for that tag whatever the contact is. id
     * must not be null because toString is called on it.
     */
    public static ContactsTags fromTagsId(Context context, Long id) {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags> queryBuilder = DataManager.getInstance(context).getDaoSession().getContactsTagsDao().queryBuilder();
        queryBuilder.where(ContactsTagsDao.Properties.Tags_id.eq(id.toString()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags> list = queryBuilder.list();
        if (list.size() > 0) {
            return new ContactsTags(list.get(0));
        } else {
            return null;
        }
    }

    public static ContactsTags fromContactsIdAndTagsId(Context context, Long contacts_id, Long tags_id) {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags> queryBuilder = DataManager.getInstance(context).getDaoSession().getContactsTagsDao().queryBuilder();
        // Both conditions must hold, and the first matching row is copied into a new wrapper.
        queryBuilder.where(ContactsTagsDao.Properties.Contacts_id.eq(contacts_id));
        queryBuilder.where(ContactsTagsDao.Properties.Tags_id.eq(tags_id));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags> list = queryBuilder.list();
        if (list.size() > 0) {
            return new ContactsTags(list.get(0));
        } else {
            return null;
        }
    }

    public Long insert(Context context){
        // Returns the row id that the DAO assigned.
        return DataManager.getInstance(context).getDaoSession().getContactsTagsDao().insert(this);
    }

    public void delete(Context context){
        DataManager.getInstance(context).getDaoSession().getContactsTagsDao().delete(this);
    }

    public void update(Context context){
        // Updates the row matched by this entity's key, so the id must be set.
        DataManager.getInstance(context).getDaoSession().getContactsTagsDao().update(this);
    }
}
