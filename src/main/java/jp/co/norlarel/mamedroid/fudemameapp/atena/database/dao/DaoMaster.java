/*
 * Sets up the greenDAO schema of nineteen tables: static helpers create or drop every table
 * through each DAO's own SQL, the open helpers run table creation on a new database file and add
 * columns to older files, and each DaoMaster registers the same nineteen DAO classes so it can
 * open DaoSession objects. DaoSession requires a config for each of these classes, so a new DAO
 * has to be added to the create, drop and register lists together.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and a lower stored value
     * calls DevOpenHelper.onUpgrade. Raising this value therefore needs a matching branch there;
     * at present a file at version 3 gets only the Contacts step.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true each statement gains IF NOT EXISTS, so calling this on a database
        // that already holds some of the tables skips those tables instead of failing.
        AddressesDao.createTable(db, ifNotExists);
        AccountTypeDao.createTable(db, ifNotExists);
        ContactFaceDao.createTable(db, ifNotExists);
        ContactsDao.createTable(db, ifNotExists);
        ContactsTagsDao.createTable(db, ifNotExists);
        ContactSystemDao.createTable(db, ifNotExists);
        EmailsDao.createTable(db, ifNotExists);
        ExtendpropsDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        JointNamesDao.createTable(db, ifNotExists);
        OrganizationDao.createTable(db, ifNotExists);
        PictureExifDao.createTable(db, ifNotExists);
        PictureImageSizeDao.createTable(db, ifNotExists);
        PicturesDao.createTable(db, ifNotExists);
        PictureSizeDao.createTable(db, ifNotExists);
        PictureThumbSizeDao.createTable(db, ifNotExists);
        TagsDao.createTable(db, ifNotExists);
        TelephonesDao.createTable(db, ifNotExists);
        WeburlsDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the first missing table makes execSQL throw, and the drops after it
        // never run.
        AddressesDao.dropTable(db, ifExists);
        AccountTypeDao.dropTable(db, ifExists);
        ContactFaceDao.dropTable(db, ifExists);
        ContactsDao.dropTable(db, ifExists);
        ContactsTagsDao.dropTable(db, ifExists);
        ContactSystemDao.dropTable(db, ifExists);
        EmailsDao.dropTable(db, ifExists);
        ExtendpropsDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        JointNamesDao.dropTable(db, ifExists);
        OrganizationDao.dropTable(db, ifExists);
        PictureExifDao.dropTable(db, ifExists);
        PictureImageSizeDao.dropTable(db, ifExists);
        PicturesDao.dropTable(db, ifExists);
        PictureSizeDao.dropTable(db, ifExists);
        PictureThumbSizeDao.dropTable(db, ifExists);
        TagsDao.dropTable(db, ifExists);
        TelephonesDao.dropTable(db, ifExists);
        WeburlsDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A plain CREATE TABLE is enough here because onCreate runs only on a file with no
            // stored version, where none of the tables exist yet.
            createAllTables(db, false);
        }
    }

    /** Upgrades the schema by adding the columns missing in older versions. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The steps are cumulative: version 1 runs all three column additions, version 2 runs
            // the last two and version 3 runs only the Contacts one, so each older file ends up
            // having run every later step. Any other oldVersion leaves the tables unchanged.
            if(oldVersion == 1){
                Addresses.insertDefaultAddCol(db);
                Organization.insertIsDisplayColumn(db);
                Contacts.insertPostReceiveColumns(db);
            }else if(oldVersion == 2){
                Organization.insertIsDisplayColumn(db);
                Contacts.insertPostReceiveColumns(db);
            }else if(oldVersion == 3){
                Contacts.insertPostReceiveColumns(db);
            }

        }
    }

    /**
     * StandardDatabase wraps the raw SQLiteDatabase, which is why EmailsDao.bindValues can cast
     * getRawStatement() back to SQLiteStatement. Each registerDaoClass call puts one DaoConfig
     * into daoConfigMap, and sessions later clone those configs.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(AddressesDao.class);
        registerDaoClass(AccountTypeDao.class);
        registerDaoClass(ContactFaceDao.class);
        registerDaoClass(ContactsDao.class);
        registerDaoClass(ContactsTagsDao.class);
        registerDaoClass(ContactSystemDao.class);
        registerDaoClass(EmailsDao.class);
        registerDaoClass(ExtendpropsDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(JointNamesDao.class);
        registerDaoClass(OrganizationDao.class);
        registerDaoClass(PictureExifDao.class);
        registerDaoClass(PictureImageSizeDao.class);
        registerDaoClass(PicturesDao.class);
        registerDaoClass(PictureSizeDao.class);
        registerDaoClass(PictureThumbSizeDao.class);
        registerDaoClass(TagsDao.class);
        registerDaoClass(TelephonesDao.class);
        registerDaoClass(WeburlsDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so reading the same row twice in one
        // session returns the same object until DaoSession.clear() is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
