/*
 * Wraps the generated tag entity with lookups by id or by name, and with write methods that keep
 * tag rows and their ContactsTags links in step, all through the DataManager singleton's DAO
 * session. The tag name acts as the shared key: insert reuses an existing row with the same name,
 * so several contacts can point at one tag row. Deleting a tag for a contact first drops that
 * contact's link, then removes the tag row only when no link to it is left.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.TagsDao;

public class Tags extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags {
    public Tags() {
        super();
    }

    /**
     * The lookup methods use this to wrap the DAO entities that queries return, so callers get
     * objects that carry the write methods below.
     */
    public Tags(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags src) {
        super(src);
    }

    public Tags(String name) {
        super();
        setName(name);
    }

    /**
     * Filters on the primary key and returns the first row wrapped in this subclass, or null when
     * nothing matches, so callers must check for null.
     */
    public static Tags fromTagsId(Context context, Long tagsId) {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags> query_builder = DataManager.getInstance(context).getDaoSession().getTagsDao().queryBuilder();
        query_builder.where(TagsDao.Properties.Id.eq(tagsId));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags> results = query_builder.list();
        if (results.size() > 0) {
            return new Tags(results.get(0));
        } else {
            return null;
        }
    }

    /**
     * Matches the stored name exactly; if several rows share a name, the first row in query order
     * is returned.
     */
    public static Tags fromTagsName(Context context, String tagsName) {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags> query_builder = DataManager.getInstance(context).getDaoSession().getTagsDao().queryBuilder();
        query_builder.where(TagsDao.Properties.Name.eq(tagsName));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags> results = query_builder.list();
        if (results.size() > 0) {
            return new Tags(results.get(0));
        } else {
            return null;
        }
    }

    /**
     * check and Tags update, and relations insert
     * @param context
     */
    public void checkInsertOrUpdate(Context context, String contactsId) {
        // A tag without an id has not been saved, so insert resolves it by name and links it to
        // the contact.
        if (getId() == null) {
            this.insert(context, contactsId);
        } else {
            // A relation is created only when the named tag exists and this contact has no relation
            // for this tag id.
            ContactsTags contactsTags = ContactsTags.fromContactsIdAndTagsId(context, Long.valueOf(contactsId), getId());
            jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags tags = fromTagsName(context, getName());
            // No stored row has this tag's name, so insert writes a new row and its link.
            if (tags == null) {
                this.insert(context, contactsId);
            } else if (contactsTags == null) {
                // The link uses the id found by name, which need not equal this object's own id.
                ContactsTags new_contactsTags = new ContactsTags(Long.toString(tags.getId()), contactsId);
                new_contactsTags.insert(context);
            }

        }
    }

    /**
     * delete Tags
     * @param context
     */
    private void delete(Context context) {
        DataManager.getInstance(context).getDaoSession().getTagsDao().delete(this);
    }

    /**
     * delete Tags
     * @param context
     */
    public void delete(Context context, Long contactsId) {
        // An unsaved tag has no link or row to remove.
        if (getId() == null) {
            return;
        }

        /* delete relations */
        ContactsTags contactsTags = ContactsTags.fromContactsIdAndTagsId(context, contactsId, getId());
        if(contactsTags != null){
            contactsTags.delete(context);
        }

        /* delete tags object */
        // 他の紐付きがない場合は削除する
        if (ContactsTags.fromTagsId(context, getId()) == null){
            this.delete(context);
        }
    }

    /**
     * insert Tags
     * @param context
     */
    public Long insert(Context context, String contactsUuid) {
        // Looking up by name first means tags with equal names share one row; setId then points
        // this object at the new or reused row.
        Long new_id;
        Tags tags = fromTagsName(context, getName());
        if (tags == null) {
            new_id = DataManager.getInstance(context).getDaoSession().getTagsDao().insert(this);
        } else {
            new_id = tags.getId();
        }
        setId(new_id);

        /* relation insert */
        ContactsTags contactsTags = new ContactsTags(new_id.toString(), contactsUuid);
        // A link between the resolved tag id and contactsUuid is inserted on both paths.
        contactsTags.insert(context);

        // Returns the id of the new or reused tag row, which is also now this object's id.
        return new_id;
    }

    /**
     * update Tags
     * @param context
     */
    public void update(Context context) {
        // Writes this object's fields to the row with the same primary key and leaves the contact
        // links unchanged.
        DataManager.getInstance(context).getDaoSession().getTagsDao().update(this);
    }
}
