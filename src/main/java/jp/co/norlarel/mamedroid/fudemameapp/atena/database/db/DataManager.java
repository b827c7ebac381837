/*
 * Holds one greenDAO DaoSession over the database "fudemame_address_db", shared through
 * getInstance. The db wrapper classes reach their DAOs via getInstance(context).getDaoSession().
 * deleteAll empties every table and removes the working sub-directories. The getAllContacts
 * methods load every Contacts row, fill an AppContacts with its details, and keep or drop it by
 * its contacts_type flag.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Contacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.DaoMaster;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.DaoSession;
import jp.co.norlarel.mamedroid.fudemameapp.data.StoragePaths;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;

public class DataManager {
    /**
     * Created on the first getInstance call. Later calls reuse it and ignore their context.
     */
    private static DataManager instance = null;

    private final DaoSession daoSession;

    protected DataManager(Context context) {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "fudemame_address_db", null);
        // Opening the writable database here means the first getInstance call does the disk work.
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance  = new DataManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Every DAO's table is emptied, then the folders are cleared. The result is true in every
     * case.
     */
    public boolean deleteAll(){
        daoSession.getAddressesDao().deleteAll();
        daoSession.getContactFaceDao().deleteAll();
        daoSession.getContactsDao().deleteAll();
        daoSession.getContactsTagsDao().deleteAll();
        daoSession.getEmailsDao().deleteAll();
        daoSession.getPicturesDao().deleteAll();
        daoSession.getGroupDao().deleteAll();
        daoSession.getJointNamesDao().deleteAll();
        daoSession.getOrganizationDao().deleteAll();
        daoSession.getPictureExifDao().deleteAll();
        daoSession.getPictureImageSizeDao().deleteAll();
        daoSession.getPicturesDao().deleteAll();
        daoSession.getPictureSizeDao().deleteAll();
        daoSession.getPictureThumbSizeDao().deleteAll();
        daoSession.getTagsDao().deleteAll();
        daoSession.getTelephonesDao().deleteAll();
        daoSession.getWeburlsDao().deleteAll();
        daoSession.getGroupDao().deleteAll();
        daoSession.getAccountTypeDao().deleteAll();
        daoSession.getContactSystemDao().deleteAll();
        daoSession.getExtendpropsDao().deleteAll();

        // Remove every sub-directory of the base path except the data folder
        String work_dir = CommonUtils.getBasePath();
        File fileCurrent = new File(work_dir);
        if (fileCurrent.isDirectory()) {
            String[] files = fileCurrent.list();
            if (null != files) {
                for (String filename : files) {
                    // Example: with sub-directories for data and images under the base path,
                    // images is deleted and data is kept. Plain files are kept either way.
                    if (!filename.equals(StoragePaths.dataFolderName) ){
                        File tempFile = new File(fileCurrent, filename);
                        if (tempFile.isDirectory()) {
                            CommonUtils.deleteRecursively(tempFile);
                        }
                    }
                }
            }
        }
        return true;
    }

    public List<AppContacts> getAllContacts(Context context){
        List<Contacts> resource = getDaoSession().getContactsDao().queryBuilder().list();
        ArrayList<AppContacts> list = new ArrayList<>();
        for (Contacts con : resource){
            AppContacts appCon = new AppContacts(con);
            // Details are loaded before the filter, so the cost grows with every stored contact,
            // not just with the ones kept.
            appCon.getAllInfo(context);
            // A true contacts_type is excluded here and is what getAllContactsProfile keeps.
            if (!appCon.getContacts_type()) {
                list.add(appCon);
            }
        }
        return list;
    }

    public List<AppContacts> getAllContactsProfile(Context context){
        List<Contacts> resource = getDaoSession().getContactsDao().queryBuilder().list();
        ArrayList<AppContacts> list = new ArrayList<>();
        for (Contacts con : resource){
            AppContacts appCon = new AppContacts(con);
            appCon.getAllInfo(context);
            if (appCon.getContacts_type()) {
                list.add(appCon);
            }
        }
        return list;
    }

    public List<AppContacts> getAllContacts_excludeDeletedItem(Context context){
        List<Contacts> resource = getDaoSession().getContactsDao().queryBuilder().list();
        ArrayList<AppContacts> list = new ArrayList<>();
        for (Contacts con : resource){
            // Deleted rows are skipped before their details are loaded.
            if (!con.getDeleted()) {
                AppContacts appCon = new AppContacts(con);
                appCon.getAllInfo(context);
                if (!appCon.getContacts_type()) {
                    list.add(appCon);
                }
            }
        }
        return list;
    }

}
