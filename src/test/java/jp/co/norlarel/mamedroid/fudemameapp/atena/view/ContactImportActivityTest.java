/*
 * Robolectric tests that put phone contacts into a contacts provider held in memory, open the
 * contact import screen, check its rows and press the header's next button, then read back what
 * DataManager stored. setUp runs before each test: it drops DataManager's singleton, makes
 * AsyncTasks run at once on the calling thread, and registers PhoneContactsProvider for the
 * contacts authority. Each test inserts its contacts before building the activity, because the
 * rows are counted right after setup(). The first test also covers the path from the address book
 * list through the yes/no question and back to the list with the result; the other two build the
 * import screen directly.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;

/** The checked phone contacts are stored in the address book, from the list's import button. */
@RunWith(RobolectricTestRunner.class)
public class ContactImportActivityTest {
    /**
     * The application's resolver, taken after the provider is registered, so every insert through
     * it lands in PhoneContactsProvider's tables.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // The singleton sits in a static field named instance; setting it to null makes the next
        // getInstance build a fresh store in this test's environment instead of keeping the one an
        // earlier test left behind.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With Runnable::run as the executor, each AsyncTask's background work runs as soon as it
        // is executed, so an import finishes within the click and the looper idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Creates the provider and binds it to ContactsContract.AUTHORITY, so the app's contacts
        // queries read the rows these tests insert.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** One phone contact with a name, a mobile number and a home address. */
    private void addPhoneContact(long id, String family, String given, String familyKana, String givenKana,
                                 String number, String postcode, String region, String city, String street) {
        // The contact's names are joined with a space, e.g. "山田" and "太郎" give "山田 太郎", the form
        // the list later shows.
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, family + " " + given);
        contact.put(ContactsContract.Contacts.PHONETIC_NAME, familyKana + " " + givenKana);
        contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        // The raw contact reuses the contact's id, so CONTACT_ID and RAW_CONTACT_ID in every data
        // row both equal id.
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts._ID, id);
        raw.put(ContactsContract.RawContacts.CONTACT_ID, id);
        raw.put(ContactsContract.RawContacts.VERSION, 3);
        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);

        // Name, phone and postal rows go into the single data table, told apart only by MIMETYPE;
        // their column constants are the generic dataN columns the provider creates.
        ContentValues name = data(id, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, family + " " + given);
        name.put(StructuredName.FAMILY_NAME, family);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.PHONETIC_FAMILY_NAME, familyKana);
        name.put(StructuredName.PHONETIC_GIVEN_NAME, givenKana);
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = data(id, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, number);
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        ContentValues postal = data(id, StructuredPostal.CONTENT_ITEM_TYPE);
        postal.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        // The postcode is given without a hyphen, e.g. "1000001"; the first test expects it stored
        // as "100-0001".
        postal.put(StructuredPostal.POSTCODE, postcode);
        postal.put(StructuredPostal.REGION, region);
        postal.put(StructuredPostal.CITY, city);
        postal.put(StructuredPostal.STREET, street);
        resolver.insert(ContactsContract.Data.CONTENT_URI, postal);
    }

    /**
     * Base values shared by every data row of one contact; callers add the columns of their own
     * kind before inserting.
     */
    private static ContentValues data(long id, String mimetype) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, id);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        // The provider's data table keeps has_phone_number as its own column, so it is set per row
        // here: 1 on the name row, 0 on the phone, postal and relation rows.
        values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, mimetype.equals(StructuredName.CONTENT_ITEM_TYPE) ? 1 : 0);
        return values;
    }

    /** Clicks every contact row of the list, as the user checks them. */
    private static int checkAllRows(Activity activity) {
        // Only rows currently attached as children of the RecyclerView are visited, and a child
        // without layout_check_box_contact is skipped and not counted, so the result is the number
        // of contact rows clicked.
        RecyclerView list = activity.findViewById(R.id.recycler_view_address_list);
        int checked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.layout_check_box_contact);
            if (row != null) {
                row.performClick();
                checked++;
            }
        }
        return checked;
    }

    /**
     * The list's import button (READ_CONTACTS granted), the question's yes, the import screen it
     * starts: the checked phone contacts are stored, and the RESULT_OK reloads the list.
     */
    @Test
    public void checkedPhoneContactsAreImportedFromTheListsImportButton() {
        // Two contacts with different last names, prefectures and number formats, so each stored
        // field can be matched to its contact.
        addPhoneContact(1, "山田", "太郎", "やまだ", "たろう", "090-1111-2222", "1000001", "東京都", "千代田区", "千代田1-1");
        addPhoneContact(2, "鈴木", "花子", "すずき", "はなこ", "03-3333-4444", "5300001", "大阪府", "大阪市北区", "梅田2-2");
        // Granted before the list opens, because the import flow reads the phone's contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ContactListActivity list = CloudSteps.addressBookFromLauncher();
        // The address book starts empty, since the store was reset in setUp and nothing has been
        // imported yet.
        assertTrue(CloudSteps.listedNames(list).isEmpty());
        CloudSteps.listMenu(list, R.id.imageView_import_contact);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the yes click, which starts the import
        // screen for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ContactImportActivity.class.getName(), started.intent.getComponent().getClassName());

        // The import screen is built from the very intent the list started, so whatever the list
        // put in it reaches the screen.
        Activity activity = Robolectric.buildActivity(ContactImportActivity.class, started.intent).setup().get();
        // Both inserted contacts show up as rows, and both get checked.
        assertEquals(2, checkAllRows(activity));
        activity.findViewById(R.id.text_view_header_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // receiveResult hands the import screen's result to the list, as the framework would on
        // return; the idle then lets the list reload, so both names appear.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CloudSteps.listedNames(list).containsAll(List.of("山田 太郎", "鈴木 花子")));

        List<AppContacts> stored = DataManager.getInstance(activity).getAllContacts(activity);
        assertEquals(2, stored.size());
        // Keyed by last name; "山田" and "鈴木" differ, so neither entry overwrites the other.
        Map<String, AppContacts> byName = new HashMap<>();
        for (AppContacts contact : stored) {
            byName.put(contact.getLastname(), contact);
        }
        AppContacts yamada = byName.get("山田");
        assertEquals("太郎", yamada.getFirstname());
        assertEquals("やまだ", yamada.getLastkana());
        assertEquals("090-1111-2222", yamada.mTelephones.get(0).getNumber());
        // "1000001" comes back as "100-0001": a hyphen is added after the third digit.
        assertEquals("100-0001", yamada.mAddresses.get(0).getZipcode());
        assertEquals("千代田区", yamada.mAddresses.get(0).getCity());
        assertEquals("千代田1-1", yamada.mAddresses.get(0).getStreet());
        AppContacts suzuki = byName.get("鈴木");
        assertEquals("03-3333-4444", suzuki.mTelephones.get(0).getNumber());
        assertEquals("大阪府", suzuki.mAddresses.get(0).getRegion());
        assertEquals("梅田2-2", suzuki.mAddresses.get(0).getStreet());
    }

    /** A relation's first word is taken as its last name as written, brackets and all. */
    @Test
    public void aRelationNameWithBracketsIsSplitAtItsFirstSpace() {
        addPhoneContact(1, "山田", "太郎", "やまだ", "たろう", "090-1111-2222", "1000001", "東京都", "千代田区", "千代田1-1");
        // A relation row attached to contact 1, stored next to its name, phone and postal rows.
        ContentValues relation = data(1, Relation.CONTENT_ITEM_TYPE);
        relation.put(Relation.NAME, "(株)山田 花子");
        resolver.insert(ContactsContract.Data.CONTENT_URI, relation);

        // Built with no intent, so the import screen runs without anything the list would pass.
        Activity activity = Robolectric.buildActivity(ContactImportActivity.class).setup().get();
        assertEquals(1, checkAllRows(activity));
        activity.findViewById(R.id.text_view_header_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppContacts stored = DataManager.getInstance(activity).getAllContacts(activity).get(0);
        // "(株)山田 花子" is split at its first space: "(株)山田" becomes the last name and "花子" the first
        // name.
        assertEquals("(株)山田", stored.mJointNames.get(0).getLastname());
        assertEquals("花子", stored.mJointNames.get(0).getFirstname());
    }

    @Test
    public void nothingIsImportedUntilAContactIsChecked() {
        // One contact is listed, but no row gets clicked.
        addPhoneContact(1, "山田", "太郎", "やまだ", "たろう", "090-1111-2222", "1000001", "東京都", "千代田区", "千代田1-1");

        Activity activity = Robolectric.buildActivity(ContactImportActivity.class).setup().get();
        View importButton = activity.findViewById(R.id.text_view_header_next);
        assertFalse(importButton.isEnabled());
        // Clicked even though disabled; with no row checked, the screen must stay open and nothing
        // may be stored.
        importButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertTrue(DataManager.getInstance(activity).getAllContacts(activity).isEmpty());
    }
}
