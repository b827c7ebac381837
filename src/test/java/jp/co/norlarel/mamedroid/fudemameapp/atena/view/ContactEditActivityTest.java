/*
 * Robolectric tests of ContactEditActivity. setUp clears the app's static state, runs AsyncTasks
 * inline and starts a local HttpServer on a free port with ZipcodeService registered, and points
 * the fudeandroid.base_url property at it; tearDown stops the server. The editor is opened either
 * directly with intent extras (openNew, openStored) or by clicking through the launcher's screens
 * with CloudSteps (openNewFromList, openStoredFromDetail). Tests fill SingleLineEditView fields
 * with setTextOcr, add rows with addRow, and pick from dialogs with pickFromLatestDialog. They
 * then save with txt_ok, wait until the activity is finishing, and read the result back from
 * DataManager with onlyContact.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AlertDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ContactListEditor;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.RelativeEditView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.SingleLineEditView;
import standin.zipcode.ZipcodeService;

/**
 * The contact editor opened from the launcher's address book by the list's add button,
 * the detail's edit button and the sender list's add button, saving into the address-book
 * database, and its zip-code lookup against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactEditActivityTest {
    /**
     * The Robolectric application, reassigned before every test.
     */
    private Context context;
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Static state of the app that outlives one test: the database session, the edited
        // contact and the one dialog allowed at a time.
        setStatic(DataManager.class, "instance", null);
        setStatic(AlertDialogHelper.class, "currentDialog", null);
        ProgressDialogHelper.dismissCurrent();
        ContactEditActivity.clearSession();
        // The address book loads its list in line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port; backlog 0 keeps the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ZipcodeService.register(server);
        server.start();
        // Set after the server is bound, because only then is the real port known.
        System.setProperty("fudeandroid.base_url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, and it throws
     * NoSuchFieldException if the name no longer exists. setAccessible allows private fields, and
     * the null target works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The list's add button: db_key 0 and record_key 0. */
    private ContactEditActivity openNew() {
        Intent intent = new Intent(context, ContactEditActivity.class).putExtra("db_key", 0).putExtra("record_key", 0);
        return Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
    }

    /** The detail's edit button: the stored id, db_key 1 and record_key 0. */
    private ContactEditActivity openStored(long id) {
        Intent intent = new Intent(context, ContactEditActivity.class)
                .putExtra("id", id).putExtra("db_key", 1).putExtra("record_key", 0);
        return Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
    }

    /** The launcher's address book and its add button: the editor on a new card. */
    private static ContactEditActivity openNewFromList() {
        ContactListActivity list = CloudSteps.addressBookFromLauncher();
        CloudSteps.listMenu(list, R.id.imageView_add_contact);
        // The add button only records the intent; it is checked to be the editor and then built
        // with setup.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactEditActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ContactEditActivity.class, started).setup().get();
    }

    /** The launcher's address book, a tap on the contact's row, the detail's edit button. */
    private static ContactEditActivity openStoredFromDetail(String name) {
        ContactListActivity list = CloudSteps.addressBookFromLauncher();
        // Tapping a row records the detail's intent, which is then built and driven to its edit
        // button.
        CloudSteps.listRow(list, name).performClick();
        Intent shown = shadowOf(list).getNextStartedActivity();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, shown).setup().get();
        detail.findViewById(R.id.btn_open_menu).performClick();
        detail.findViewById(R.id.btn_edit).performClick();
        // The edit button starts the editor for a result, so the intent is read from the
        // for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ContactEditActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContactEditActivity.class, started.intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 passes with a 25 ms sleep each, about 5 seconds, idling the main looper every
        // time. If the condition still fails afterwards, the final assertion fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SingleLineEditView field(View parent, int id) {
        // Returns null when the id is absent; the cast throws if the view is another type.
        return (SingleLineEditView) parent.findViewById(id);
    }

    /** Taps the editor's own add button (each row has a delete button with the same id). */
    private static View addRow(ContactListEditor editor) {
        // Searching gr_add_space first limits the lookup to the editor's own add button, because
        // each row's delete button shares btn_add.
        editor.findViewById(R.id.gr_add_space).findViewById(R.id.btn_add).performClick();
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.gr_content);
        // The new row is taken to be the last child of gr_content.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pickFromLatestDialog(int position) {
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull(list);
        // getView builds a fresh row for the position, because a dialog list that was never laid
        // out has no child views to click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.txt_ok).performClick();
    }

    private static AppContacts onlyContact(Context context) {
        List<AppContacts> all = DataManager.getInstance(context).getAllContacts(context);
        // Requires exactly one stored contact, then reloads it by id with fromId so its lists come
        // from the database.
        assertEquals(1, all.size());
        return AppContacts.fromId(context, String.valueOf(all.get(0).getId()));
    }

    @Test
    public void newContactFromTheListsAddButtonIsSavedAndReadBack() throws Exception {
        final ContactEditActivity activity = openNewFromList();
        // Fields are filled with setTextOcr on each SingleLineEditView.
        field(activity.contactEditor, R.id.txt_lastname).setTextOcr("山田");
        field(activity.contactEditor, R.id.txt_firstname).setTextOcr("太郎");

        View home = addRow(activity.addressEditor);
        field(home, R.id.txt_label).setTextOcr("自宅");
        field(home, R.id.txt_zipcode).setTextOcr("1000001");
        field(home, R.id.txt_region).setTextOcr("東京都");
        field(home, R.id.txt_city).setTextOcr("千代田区");
        field(home, R.id.txt_street).setTextOcr("千代田1-1");
        View office = addRow(activity.addressEditor);
        // the kind picker: entry 1 of the address kinds is the office
        office.findViewById(R.id.btn_kinof).performClick();
        pickFromLatestDialog(1);
        assertEquals("勤務先", field(office, R.id.txt_label).getTextOcr());
        field(office, R.id.txt_zipcode).setTextOcr("5300001");
        field(office, R.id.txt_region).setTextOcr("大阪府");

        View phone = addRow(activity.phoneEditor);
        field(phone, R.id.txt_label).setTextOcr("携帯");
        field(phone, R.id.txt_add).setTextOcr("090-1111-2222");

        // A joint-name row is added; its view is then reached as the relative editor's first item
        // view.
        addRow(activity.relativeEditor);
        RelativeEditView joint = (RelativeEditView) activity.relativeEditor.itemViews.get(0);
        joint.lastNameView.setTextOcr("山田");
        joint.firstNameView.setTextOcr("花子");

        save(activity);
        // Saving finishes the activity once done, so the test waits for that before checking what
        // it started.
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // After a new contact is saved, the editor goes back to the address list.
        assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());

        AppContacts saved = onlyContact(context);
        assertEquals("山田", saved.getLastname());
        assertEquals("太郎", saved.getFirstname());
        // The honorific was never typed, so 様 is the value saving gives by default.
        assertEquals("様", saved.getSuffix());
        assertEquals(2, saved.mAddresses.size());
        List<String> kinds = new ArrayList<>();
        for (Addresses address : saved.mAddresses) {
            kinds.add(address.getKindof() + " " + address.getZipcode() + " " + address.getRegion());
        }
        // the database keeps the kinds as the labels shown
        assertTrue(kinds.toString(), kinds.contains("自宅 1000001 東京都"));
        assertTrue(kinds.toString(), kinds.contains("勤務先 5300001 大阪府"));
        assertEquals(1, saved.mTelephones.size());
        assertEquals("携帯", saved.mTelephones.get(0).getKindof());
        assertEquals("090-1111-2222", saved.mTelephones.get(0).getNumber());
        assertEquals(1, saved.mJointNames.size());
        assertEquals("花子", saved.mJointNames.get(0).getFirstname());
        // One created contact raises the creation count to 1.
        assertEquals(1, jp.co.norlarel.mamedroid.fudemameapp.data.CreateCountStore.getCount(context));
    }

    @Test
    public void editingFromTheDetailsEditButtonChangesItsFieldsAndOpensTheDetail() throws Exception {
        AppContacts stored = new AppContacts();
        stored.setLastname("山田");
        stored.setFirstname("太郎");
        Telephones tel = new Telephones();
        tel.setKindof("home");
        tel.setNumber("03-0000-0000");
        stored.mTelephones = new ArrayList<>();
        stored.mTelephones.add(tel);
        // insert returns the new row's id, which is compared later with the id passed to the
        // detail.
        final long id = stored.insert(context);

        final ContactEditActivity activity = openStoredFromDetail("山田 太郎");
        assertEquals("山田", field(activity.contactEditor, R.id.txt_lastname).getTextOcr());
        // The stored phone is the first child of the phone editor's rows.
        View phone = ((ViewGroup) activity.phoneEditor.findViewById(R.id.gr_content)).getChildAt(0);
        assertEquals("自宅", field(phone, R.id.txt_label).getTextOcr());
        assertEquals("03-0000-0000", field(phone, R.id.txt_add).getTextOcr());

        field(activity.contactEditor, R.id.txt_lastname).setTextOcr("佐藤");
        field(phone, R.id.txt_add).setTextOcr("03-1234-5678");
        save(activity);
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        // After an edit, the detail is opened for the same id rather than the list.
        assertEquals(id, next.getLongExtra("id", -1));

        AppContacts saved = onlyContact(context);
        assertEquals("佐藤", saved.getLastname());
        assertEquals("太郎", saved.getFirstname());
        assertEquals(1, saved.mTelephones.size());
        assertEquals("03-1234-5678", saved.mTelephones.get(0).getNumber());
        // Saving an edit sets updated_at on the contact.
        assertNotNull(saved.getUpdated_at());
    }

    /**
     * The sender list's add button (the list reached from the preview's sender button): the new
     * profile is stored as a profile, the editor just closes, and the sender list shows it.
     */
    @Test
    public void newProfileFromTheSenderListsAddButtonIsStoredAsAProfile() throws Exception {
        AddressBookTest.store("宛先", "一郎", "あてさき", "いちろう", "090-0000-0000", false);
        AtenamenActivity preview = AddressBookTest.openPreviewFromLauncher("宛先 一郎");
        preview.findViewById(R.id.image_view_sender).performClick();
        // The sender button starts the sender list for a result, so its intent comes from the
        // for-result queue.
        Intent sendersIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        ActivityController<SenderActivity> senders = Robolectric.buildActivity(SenderActivity.class, sendersIntent).setup();
        assertTrue(senders.get().findViewById(R.id.txt_no_profile).isShown());
        senders.get().findViewById(R.id.btn_fab).performClick();
        Intent started = shadowOf(senders.get()).getNextStartedActivityForResult().intent;
        assertEquals(ContactEditActivity.class.getName(), started.getComponent().getClassName());
        senders.pause();

        final ContactEditActivity activity = Robolectric.buildActivity(ContactEditActivity.class, started).setup().get();
        field(activity.contactEditor, R.id.txt_lastname).setTextOcr("差出");
        field(activity.contactEditor, R.id.txt_firstname).setTextOcr("花子");
        save(activity);
        waitFor(() -> activity.isFinishing());
        // the editor starts nothing: the last screen started is still the editor
        assertSame(started, shadowOf(activity).getNextStartedActivity());

        senders.resume();
        ListView profiles = senders.get().findViewById(R.id.list_view);
        assertEquals(1, profiles.getAdapter().getCount());
        AppContacts profile = (AppContacts) profiles.getAdapter().getItem(0);
        assertEquals("差出", profile.getLastname());
        assertEquals("花子", profile.getFirstname());
        // contacts_type true is what marks the saved contact as a profile.
        assertTrue(profile.getContacts_type());
    }

    @Test
    public void backReturnsTheContactsId() throws Exception {
        AppContacts stored = new AppContacts();
        stored.setLastname("山田");
        long id = stored.insert(context);
        // The session is cleared after the insert so that openStored loads the contact by id.
        ContactEditActivity.clearSession();

        ContactEditActivity activity = openStored(id);
        // Back without changes finishes with RESULT_OK and the contact's id as the result.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getLongExtra("id", -1));
    }

    @Test
    public void zipCodeLookupFillsTheAddressFields() throws Exception {
        ContactEditActivity activity = openNew();
        final View address = addRow(activity.addressEditor);
        // The zip is entered with a hyphen; after the pick it is expected back as "1000005"
        // without one.
        field(address, R.id.txt_zipcode).setTextOcr("100-0005");
        // The current latest dialog is remembered so the wait can tell when a new one appears.
        final Dialog before = ShadowDialog.getLatestDialog();
        address.findViewById(R.id.btn_search).performClick();
        // The lookup answers on another thread, so the test waits for a new dialog that contains a
        // list.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        ListView results = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, results.getAdapter().getCount());
        View shown = results.getAdapter().getView(0, null, results);
        assertEquals("東京都千代田区丸の内", ((TextView) shown.findViewById(R.id.txt_add)).getText().toString());

        // Picking the single result splits it into the region, city and street fields.
        pickFromLatestDialog(0);
        assertEquals("1000005", field(address, R.id.txt_zipcode).getTextOcr());
        assertEquals("東京都", field(address, R.id.txt_region).getTextOcr());
        assertEquals("千代田区", field(address, R.id.txt_city).getTextOcr());
        assertEquals("丸の内", field(address, R.id.txt_street).getTextOcr());
    }

    @Test
    public void zipCodeWithoutMatchShowsTheNotFoundAlert() throws Exception {
        ContactEditActivity activity = openNew();
        View address = addRow(activity.addressEditor);
        // A code with no match at the local zip-code service.
        field(address, R.id.txt_zipcode).setTextOcr("9999999");
        final Dialog before = ShadowDialog.getLatestDialog();
        address.findViewById(R.id.btn_search).performClick();
        final String notFound = context.getString(R.string.alert_not_find_zipcode);
        // Waits for a new dialog whose txt_content shows the not-found message.
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_content) != null
                && notFound.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString()));
        // A failed lookup leaves the region field empty.
        assertEquals("", field(address, R.id.txt_region).getTextOcr());
    }

    @Test
    public void emptyNameIsSavedAsEmptyWithTheDefaultHonorific() throws Exception {
        // Saves with nothing typed in any field.
        final ContactEditActivity activity = openNew();
        save(activity);
        waitFor(() -> activity.isFinishing());

        AppContacts saved = onlyContact(context);
        assertEquals("", saved.getLastname());
        assertEquals("", saved.getFirstname());
        assertEquals("様", saved.getSuffix());
        // mAddresses may be null when no address was added, and that counts as zero.
        assertEquals(0, saved.mAddresses == null ? 0 : saved.mAddresses.size());
    }
}
