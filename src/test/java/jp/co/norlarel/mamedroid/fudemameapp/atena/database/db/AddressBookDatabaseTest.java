/*
 * Exercises the address book database under Robolectric through AppContacts and DataManager: a
 * contact saved with its child rows, read back, updated and deleted; a picture kept through
 * repeated updates; a saved tag linked to a second contact; sender profiles kept apart from
 * ordinary contacts; and a version-one database file upgraded in place. setUp clears DataManager's
 * static instance before every test, so the first getInstance call in a test opens whatever file
 * is then on disk. The tests build contacts with newContact and address, save them, then check
 * them through fromId, getAllContacts or the DAO counts, so each assertion sees stored rows rather
 * than the objects in memory.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.DaoMaster;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.DaoSession;

/** The address book's database: contacts with their child rows, sender profiles, schema upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressBookDatabaseTest {
    /**
     * The upgrade test writes an old-schema file under this name before the first getInstance
     * call, so the name has to match the file DataManager opens.
     */
    private static final String DB_NAME = "fudemame_address_db";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // DataManager keeps its session in a static field; each test gets its own database file.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field; with it null, DataManager.getInstance builds a new
        // session instead of reusing the previous test's.
        instance.set(null, null);
    }

    /** A contact as the edit screen builds it: two addresses, a phone and a joint name. */
    private static AppContacts newContact(String lastname) {
        AppContacts contact = new AppContacts();
        contact.setLastname(lastname);
        contact.setFirstname("太郎");
        contact.setSuffix("様");
        // The child lists are set directly on the object; insert has to store every row in them,
        // because the read test expects two addresses, one phone and one joint name back.
        contact.mAddresses = new ArrayList<>();
        // Kinds are saved as the keys "home" and "office"; the read test expects them back as the
        // labels 自宅 and 勤務先.
        contact.mAddresses.add(address("home", "1000001", "東京都", "千代田区", "千代田1-1"));
        contact.mAddresses.add(address("office", "5300001", "大阪府", "大阪市北区", "梅田1-1"));
        Telephones tel = new Telephones();
        tel.setKindof("mobile");
        tel.setNumber("090-0000-0000");
        contact.mTelephones = new ArrayList<>();
        contact.mTelephones.add(tel);
        JointNames joint = new JointNames();
        joint.setLastname(lastname);
        joint.setFirstname("花子");
        contact.mJointNames = new ArrayList<>();
        contact.mJointNames.add(joint);
        return contact;
    }

    private static Addresses address(String kind, String zip, String region, String city, String street) {
        Addresses a = new Addresses();
        a.setKindof(kind);
        a.setZipcode(zip);
        a.setRegion(region);
        a.setCity(city);
        a.setStreet(street);
        return a;
    }

    @Test
    public void contactIsInsertedReadUpdatedAndDeleted() throws Exception {
        // insert returns the new row id, which the later lookups pass to fromId as a string.
        Long id = newContact("山田").insert(context);
        assertNotNull(id);

        List<AppContacts> all = DataManager.getInstance(context).getAllContacts(context);
        assertEquals(1, all.size());
        AppContacts read = all.get(0);
        assertEquals("山田", read.getLastname());
        // Addresses come back in the order they were added: index 0 is the Chiyoda address.
        assertEquals(2, read.mAddresses.size());
        assertEquals("千代田区", read.mAddresses.get(0).getCity());
        assertEquals("自宅", read.mAddresses.get(0).getKindof());
        assertEquals("勤務先", read.mAddresses.get(1).getKindof());
        assertEquals(1, read.mTelephones.size());
        assertEquals("090-0000-0000", read.mTelephones.get(0).getNumber());
        assertEquals("携帯", read.mTelephones.get(0).getKindof());
        assertEquals(1, read.mJointNames.size());
        assertEquals("花子", read.mJointNames.get(0).getFirstname());

        // Update: new name, the second address removed, a new number.
        read.setLastname("佐藤");
        // Removing the row from the list is enough: update has to delete the stored address, as
        // the one-address check after fromId shows.
        read.mAddresses.remove(1);
        read.mTelephones.get(0).setNumber("03-1111-2222");
        read.update(context);

        AppContacts updated = AppContacts.fromId(context, id.toString());
        assertEquals("佐藤", updated.getLastname());
        assertEquals(1, updated.mAddresses.size());
        assertEquals("東京都", updated.mAddresses.get(0).getRegion());
        assertEquals("03-1111-2222", updated.mTelephones.get(0).getNumber());
        // The joint name was not touched, and it must still be a single row: update replaces the
        // child rows without adding copies of them.
        assertEquals(1, updated.mJointNames.size());

        // Delete as the detail screen does: a contact outside a group goes with all its rows.
        updated.delete_or_setDeleteFlag(context);
        assertTrue(DataManager.getInstance(context).getAllContacts(context).isEmpty());
        DaoSession session = DataManager.getInstance(context).getDaoSession();
        assertEquals(0, session.getAddressesDao().count());
        assertEquals(0, session.getTelephonesDao().count());
        assertEquals(0, session.getJointNamesDao().count());
    }

    /** A saved contact is updated twice, by the edit and by the server time: its picture stays. */
    @Test
    public void aPictureStaysThroughRepeatedUpdates() throws Exception {
        // The picture path has to name a real file, so three bytes are written to the cache
        // directory first.
        File image = new File(context.getCacheDir(), "photo.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        AppContacts contact = newContact("山田");
        Pictures picture = new Pictures();
        picture.setPath_image(image.getPath());
        // List.of is immutable; copying it into an ArrayList leaves mPictures open to code that
        // changes the list.
        contact.mPictures = new ArrayList<>(List.of(picture));
        Long id = contact.insert(context);

        AppContacts read = AppContacts.fromId(context, id.toString());
        assertEquals(1, read.mPictures.size());
        // Two updates on the same read object: if update re-added the pictures on each call, the
        // count would be 3 rather than 1.
        read.update(context);
        read.update(context);
        assertEquals(1, AppContacts.fromId(context, id.toString()).mPictures.size());
    }

    /** A saved tag that one contact has is added to a second contact: both are linked to it. */
    @Test
    public void aSavedTagIsLinkedToASecondContact() throws Exception {
        AppContacts first = newContact("山田");
        first.mTags = new ArrayList<>(List.of(new Tags("友人")));
        first.insert(context);
        Long second = newContact("鈴木").insert(context);

        // The tag is looked up from the first contact's save, then linked to the second contact by
        // that contact's id as a string; the ContactsTags lookup takes the Long id and the tag's
        // id.
        Tags tag = Tags.fromTagsName(context, "友人");
        tag.checkInsertOrUpdate(context, second.toString());
        assertNotNull(ContactsTags.fromContactsIdAndTagsId(context, second, tag.getId()));
    }

    @Test
    public void senderProfileIsListedApartFromContacts() throws Exception {
        newContact("宛先").insert(context);
        // insert with true stores a sender profile, which reads back with contacts_type true.
        newContact("差出").insert(context, true);

        // getAllContactsProfile returns only the profiles, with their addresses; getAllContacts
        // below returns only the others.
        List<AppContacts> profiles = DataManager.getInstance(context).getAllContactsProfile(context);
        assertEquals(1, profiles.size());
        assertEquals("差出", profiles.get(0).getLastname());
        assertTrue(profiles.get(0).getContacts_type());
        assertEquals(2, profiles.get(0).mAddresses.size());

        List<AppContacts> contacts = DataManager.getInstance(context).getAllContacts(context);
        assertEquals(1, contacts.size());
        assertEquals("宛先", contacts.get(0).getLastname());
        assertFalse(contacts.get(0).getContacts_type());
    }

    @Test
    public void versionOneDatabaseIsUpgradedAndUsable() throws Exception {
        File file = context.getDatabasePath(DB_NAME);
        file.getParentFile().mkdirs();
        // The old-version file is written directly, before any DataManager exists for this test.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 1 tables: no CONTACTS_TYPE, no IS_DISPLAY, no default-address flag.
        old.execSQL("CREATE TABLE \"CONTACTS\" (\"_id\" INTEGER PRIMARY KEY ,\"CONTACTS_ID\" TEXT,"
                + "\"LASTNAME\" TEXT,\"FIRSTNAME\" TEXT,\"LASTKANA\" TEXT,\"FIRSTKANA\" TEXT,\"SUFFIX\" TEXT,"
                + "\"BIRTHDATE\" TEXT,\"GENDER\" TEXT,\"CODE\" TEXT,\"MEMO\" TEXT,\"GROUP_ID\" TEXT,\"ETAG\" TEXT,"
                + "\"UPDATED_AT\" TEXT,\"DELETED\" INTEGER);");
        old.execSQL("CREATE TABLE \"ORGANIZATION\" (\"_id\" INTEGER PRIMARY KEY ,\"CONTACTS_ID\" TEXT,"
                + "\"NAME\" TEXT,\"KANA\" TEXT,\"DEPT1\" TEXT,\"DEPT2\" TEXT,\"TITLE\" TEXT);");
        old.execSQL("CREATE TABLE \"ADDRESSES\" (\"_id\" INTEGER PRIMARY KEY ,\"CONTACTS_ID\" TEXT,"
                + "\"KINDOF\" TEXT,\"LABEL\" TEXT,\"COUNTRY\" TEXT,\"ZIPCODE\" TEXT,\"REGION\" TEXT,\"CITY\" TEXT,"
                + "\"STREET\" TEXT,\"POBOX\" TEXT,\"BUILDING\" TEXT,\"STATION\" TEXT,\"GEOLOCATION\" TEXT);");
        // With ifNotExists true, greenDAO creates only the tables still missing, so the three
        // tables above keep their version-one columns.
        DaoMaster.createAllTables(old, true);
        // The address and organization rows point at this contact through CONTACTS_ID "1", a text
        // column.
        old.execSQL("INSERT INTO CONTACTS (_id, LASTNAME, FIRSTNAME, DELETED) VALUES (?, ?, ?, ?)",
                new Object[]{1, "古川", "一郎", 0});
        old.execSQL("INSERT INTO ADDRESSES (CONTACTS_ID, ZIPCODE, CITY) VALUES (?, ?, ?)",
                new Object[]{"1", "1000001", "千代田区"});
        old.execSQL("INSERT INTO ORGANIZATION (CONTACTS_ID, NAME) VALUES (?, ?)", new Object[]{"1", "古川商店"});
        // Recording version 1 makes the DaoMaster open run its upgrade from 1 to SCHEMA_VERSION.
        old.setVersion(1);
        old.close();

        // The first getInstance since setUp opens this file and upgrades it before the query.
        List<AppContacts> all = DataManager.getInstance(context).getAllContacts(context);
        assertEquals(1, all.size());
        AppContacts oldContact = all.get(0);
        assertEquals("古川", oldContact.getLastname());
        assertEquals("千代田区", oldContact.mAddresses.get(0).getCity());
        // The columns added by the upgrade read as false on the old rows.
        assertFalse(oldContact.mAddresses.get(0).getIsDefaultAddress());
        assertEquals("古川商店", oldContact.mOrganization.getName());
        assertFalse(oldContact.mOrganization.isDisplay());

        // The new columns take values after the upgrade (the primary address is saved on its own).
        oldContact.mAddresses.get(0).setIsDefaultAddress(true);
        oldContact.mAddresses.get(0).update(context);
        oldContact.mOrganization.setIsDisplay(true);
        oldContact.update(context);
        // A profile can be inserted after the upgrade, which shows that the contacts type column
        // exists and takes values.
        newContact("差出").insert(context, true);

        AppContacts reread = AppContacts.fromId(context, "1");
        assertTrue(reread.mAddresses.get(0).getIsDefaultAddress());
        assertTrue(reread.mOrganization.isDisplay());
        assertEquals(1, DataManager.getInstance(context).getAllContactsProfile(context).size());
        // The file is reopened read-only so its stored version can be checked against
        // SCHEMA_VERSION.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(DaoMaster.SCHEMA_VERSION, upgraded.getVersion());
        upgraded.close();
    }
}
