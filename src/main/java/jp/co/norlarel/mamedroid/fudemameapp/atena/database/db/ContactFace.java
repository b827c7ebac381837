/*
 * Extends the generated ContactFace entity, which links a pictures_id to a contacts_id. It adds
 * lookup of one link by both ids, plus insert and delete through DataManager's shared session.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFaceDao;

public class ContactFace extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFace {

    public ContactFace() {
    }

    public ContactFace(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFace obj) {
        super(obj);
    }

    /**
     * The picture id comes first here, the reverse of the setter order inside.
     */
    public ContactFace(String pictures_id, String contacts_id){
        setContacts_id(contacts_id);
        setPictures_id(pictures_id);
    }

    public static ContactFace fromPictureAndContact(Context context, String pictures_id, String contacts_id) {
        // The two where conditions are combined with AND. Only the first match is wrapped, and
        // null is returned when nothing matches.
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFace> queryBuilder = DataManager.getInstance(context).getDaoSession().getContactFaceDao().queryBuilder();
        queryBuilder.where(ContactFaceDao.Properties.Contacts_id.eq(contacts_id));
        queryBuilder.where(ContactFaceDao.Properties.Pictures_id.eq(pictures_id));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFace> list = queryBuilder.list();
        if (list.size() > 0) {
            return new ContactFace(list.get(0));
        } else {
            return null;
        }
    }

    public Long insert(Context context){
        // Returns the row id that the DAO assigned.
        return DataManager.getInstance(context).getDaoSession().getContactFaceDao().insert(this);
    }

    public void delete(Context context){
        DataManager.getInstance(context).getDaoSession().getContactFaceDao().delete(this);
    }
}
