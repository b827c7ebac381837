/*
 * Reads and writes the account record linked to a contact in two ways. findByContactId and save go
 * through the app's greenDAO account-type table. loadRawAccount reads the account name and type
 * straight from the raw-contact rows of the Android contacts provider. Both finders return null
 * when nothing is found, so callers must check for null.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.AccountType;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.AccountTypeDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;
import org.greenrobot.greendao.query.QueryBuilder;

public class AccountInfo extends AccountType {


    /**
     * When several rows share the contact id, only the first is used. It is passed to updateInfo
     * on a new AccountInfo.
     */
    public static AccountInfo findByContactId(Context context, Long contactId) {
        final QueryBuilder<AccountType> builder = DataManager.getInstance(context).getDaoSession().getAccountTypeDao().queryBuilder();
        builder.where(AccountTypeDao.Properties.Contacts_id.eq(contactId));
        List<AccountType> list = builder.list();

        AccountInfo accountInfo = null;
        if (list.size() > 0) {
            final AccountType type = list.get(0);
            accountInfo = new AccountInfo();
            accountInfo.updateInfo(type);
        }

        return accountInfo;
    }


    /**
     * greenDAO update changes the existing row that matches this object's key. It does not insert
     * a new row.
     */
    public void save(Context context) {
        DataManager.getInstance(context).getDaoSession().getAccountTypeDao().update(this);
    }


    /**
     * Queries raw contacts whose CONTACT_ID equals id and fills a new AccountInfo from the first
     * row only. The raw contact's own _ID becomes the record id. Any exception is logged and null
     * is returned. Try-with-resources closes the cursor.
     */
    public static AccountInfo loadRawAccount(final long id, ContentResolver resolver) {

        AccountInfo info = null;
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI,
                new String[]{
                        RawContacts.ACCOUNT_NAME,
                        RawContacts.ACCOUNT_TYPE,
                        RawContacts._ID,
                        RawContacts.CONTACT_ID
                },
                RawContacts.CONTACT_ID + "=?",
                new String[]{String.valueOf(id)},
                null)) {

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new AccountInfo();
                info.setId(cursor.getLong(cursor.getColumnIndex(RawContacts._ID)));
                info.setContacts_system_id(cursor.getLong(cursor.getColumnIndex(RawContacts.CONTACT_ID)));
                info.setAccount_name(cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME)));
                info.setAccount_type(cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE)));
            }

        } catch (Exception e) {
            AppLog.log(AccountInfo.class.toString(), e.toString());
        }

        return info;
    }
}
