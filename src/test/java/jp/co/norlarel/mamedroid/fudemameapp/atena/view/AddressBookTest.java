/*
 * Drives the address book screens under Robolectric, starting from the launcher: the list grouped
 * by kana section, its search, checking rows to enable "next", the detail screen's delete and its
 * primary-address choice, choosing a sender profile from the postcard preview, and dropping the
 * back-to-top receiver once the list is destroyed. freshDatabase resets DataManager's singleton
 * and runs AsyncTasks in line, and store saves contacts straight to the database, so every screen
 * reads real rows. rows and row read the RecyclerView's attached children; rows measures and lays
 * out the list first. A test moves from one screen to the next by taking the intent the shadow
 * recorded and building that activity from it with Robolectric.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import jp.co.norlarel.mamedroid.fudemameapp.adapter.AddressBookAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.BackToTopReceiver;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones;
import jp.co.norlarel.mamedroid.fudemameapp.export.PreferenceStore;

/** The address book list, a contact's detail and the sender profiles. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    /** Each test's application gets its own database; the list loads in line. */
    static void freshDatabase() throws Exception {
        // Reflection clears the static field, so the next getInstance opens a new session for this
        // test's application.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With AsyncTasks run on the calling thread, the list is already filled when activity
        // setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * With sender true the contact is saved as a profile and left out of the list; with null kana,
     * as for Smith, the contact falls under the Latin section.
     */
    static Long store(String last, String first, String lastKana, String firstKana, String tel,
                      boolean sender) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContacts contact = new AppContacts();
        contact.setLastname(last);
        contact.setFirstname(first);
        contact.setLastkana(lastKana);
        contact.setFirstkana(firstKana);
        contact.mAddresses = new ArrayList<>();
        // Two addresses, the Tokyo one first; the detail test expects it as the first row, with
        // its parts joined.
        contact.mAddresses.add(address("1000001", "東京都", "千代田区", "千代田1-1"));
        contact.mAddresses.add(address("5300001", "大阪府", "大阪市北区", "梅田1-1"));
        Telephones phone = new Telephones();
        phone.setKindof("mobile");
        phone.setNumber(tel);
        contact.mTelephones = new ArrayList<>();
        contact.mTelephones.add(phone);
        // Returns the new row id, which the tests pass on in intents and to fromId.
        return sender ? contact.insert(context, true) : contact.insert(context);
    }

    private static Addresses address(String zip, String region, String city, String street) {
        Addresses address = new Addresses();
        address.setKindof("home");
        address.setZipcode(zip);
        address.setRegion(region);
        address.setCity(city);
        address.setStreet(street);
        return address;
    }

    /**
     * Runs the tasks queued on the main looper, such as the work posted after a dialog button or
     * after activity setup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the launcher: the address book, the named contacts checked, "next"; the list pauses
     * (as Android pauses it) before the preview it starts is created.
     */
    static AtenamenActivity openPreviewFromLauncher(String... names) {
        // The controller is kept so the list can be paused later; launchAddressBook alone would
        // give no handle for that.
        ActivityController<ContactListActivity> controller = CloudSteps.launchAddressBook();
        ContactListActivity list = controller.get();
        for (String name : names) {
            row(list, name).findViewById(R.id.layout_check_box_contact).performClick();
        }
        list.findViewById(R.id.text_view_header_next).performClick();
        // Takes the intent that the click on "next" recorded on the list's shadow.
        Intent started = shadowOf(list).getNextStartedActivity();
        // The intent resolves against the manifest, as a device resolves it.
        assertEquals(AtenamenActivity.class.getName(), list.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        controller.pause();
        // setup runs create, start and resume; idle then runs what the preview posted while
        // starting.
        AtenamenActivity preview = Robolectric.buildActivity(AtenamenActivity.class, started).setup().get();
        idle();
        return preview;
    }

    /** The texts of the list's rows, section headers included, top to bottom. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_address_list);
        // With a fixed size of 480 by 2000 the list binds every row that fits; these small lists
        // fit completely, but a longer one would return only its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.text_view_display_name);
            TextView section = row.findViewById(R.id.text_view_section);
            // Rows without a name view are section headers and appear in brackets, for example
            // "[さ]" above 鈴木 花子.
            texts.add(name != null ? name.getText().toString() : "[" + section.getText() + "]");
        }
        return texts;
    }

    /**
     * Searches only the children currently attached and fails the test with an AssertionError when
     * no row shows that name.
     */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_address_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_view_display_name);
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addressBookOpensFromTheLauncherOnStoredContactsByKanaSection() throws Exception {
        store("山田", "太郎", "やまだ", "たろう", "090-1111-2222", false);
        store("鈴木", "花子", "スズキ", "ハナコ", "03-3333-4444", false);
        store("Smith", "John", null, null, "06-5555-6666", false);
        // The sender profile is stored but must not show up in the list.
        store("差出", "人", "さしだし", "にん", "011-000-0000", true);

        ContactListActivity list = CloudSteps.addressBookFromLauncher();

        assertEquals(View.VISIBLE, list.findViewById(R.id.search_contacts).getVisibility());
        // スズキ, written in katakana, falls under さ just as hiragana would; Smith, with no kana,
        // falls under A, after the kana sections.
        assertEquals(List.of("[さ]", "鈴木 花子", "[や]", "山田 太郎", "[A]", "Smith John"), rows(list));
        // The letter bar's letters (あかさたなはまやらわA1#) scroll to their section's header.
        AddressBookAdapter sections = (AddressBookAdapter)
                ((RecyclerView) list.findViewById(R.id.recycler_view_address_list)).getAdapter();
        // Section indexes count along the letter bar: index 2 (さ) is position 0; index 7 (や) is
        // position 2, after the さ header and 鈴木's row; index 10 (A) is position 4; index 1 (か) has
        // no contacts and gives null.
        assertEquals(Integer.valueOf(0), sections.getPositionForSection(2));
        assertEquals(Integer.valueOf(2), sections.getPositionForSection(7));
        assertEquals(Integer.valueOf(4), sections.getPositionForSection(10));
        assertNull(sections.getPositionForSection(1));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        store("山田", "太郎", "やまだ", "たろう", "090-1111-2222", false);
        store("鈴木", "花子", "すずき", "はなこ", "03-3333-4444", false);
        ContactListActivity list = CloudSteps.addressBookFromLauncher();
        SearchView search = list.findViewById(R.id.search_contacts);

        // setQuery without submitting filters the list at once; the phone number alone matches 鈴木,
        // leaving one header and one row.
        search.setQuery("03-3333", false);
        assertEquals(List.of("[さ]", "鈴木 花子"), rows(list));
        // An empty query brings back all four rows: two headers and two contacts.
        search.setQuery("", false);
        assertEquals(4, rows(list).size());
    }

    @Test
    public void checkingAContactEnablesNext() throws Exception {
        store("山田", "太郎", "やまだ", "たろう", "090-1111-2222", false);
        ContactListActivity list = CloudSteps.addressBookFromLauncher();
        View next = list.findViewById(R.id.text_view_header_next);
        // With nothing checked, "next" starts out disabled.
        assertFalse(next.isEnabled());

        row(list, "山田 太郎").findViewById(R.id.layout_check_box_contact).performClick();
        assertTrue(next.isEnabled());
        assertTrue(((CheckBox) row(list, "山田 太郎").findViewById(R.id.check_box_contact)).isChecked());
    }

    /** A tap on a row opens the detail with the stored values; delete, confirmed, removes it. */
    @Test
    public void tapOpensTheDetailAndDeleteRemovesTheContact() throws Exception {
        Long id = store("山田", "太郎", "やまだ", "たろう", "090-1111-2222", false);
        ContactListActivity list = CloudSteps.addressBookFromLauncher();
        row(list, "山田 太郎").performClick();
        // The row's intent carries the contact's database id under the "id" extra.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id.longValue(), started.getLongExtra("id", -1));

        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, started).setup().get();
        assertEquals("山田 太郎", text(detail, R.id.txt_name));
        // The two kana parts are joined with a plain space.
        assertEquals("やまだ たろう", text(detail, R.id.txt_name_kana));
        ViewGroup addresses = detail.findViewById(R.id.gr_add);
        assertEquals(2, addresses.getChildCount());
        // Region, city and street are joined with no separator; the zipcode sits in its own view
        // and is shown without formatting.
        assertEquals("東京都千代田区千代田1-1",
                ((TextView) addresses.getChildAt(0).findViewById(R.id.txt_add)).getText().toString());
        assertEquals("1000001",
                ((TextView) addresses.getChildAt(0).findViewById(R.id.txt_zipcode)).getText().toString());
        ViewGroup phones = detail.findViewById(R.id.gr_add_phones);
        assertEquals("090-1111-2222",
                ((TextView) phones.getChildAt(0).findViewById(R.id.txt_content)).getText().toString());

        // The menu has to be opened first, since the assertion below needs the delete button to be
        // shown as well as enabled.
        detail.findViewById(R.id.btn_open_menu).performClick();
        View delete = detail.findViewById(R.id.btn_delete);
        assertTrue(delete.isShown() && delete.isEnabled());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_btn_right).performClick();
        // Idling runs the deletion and the navigation that follow the confirmation.
        idle();

        // This contact has no group, so the delete removes it outright and fromId finds nothing.
        assertNull(AppContacts.fromId(context, id.toString()));
        assertTrue(DataManager.getInstance(context).getAllContacts(context).isEmpty());
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void chosenPrimaryAddressIsStored() throws Exception {
        Long id = store("山田", "太郎", "やまだ", "たろう", "090-1111-2222", false);
        Intent intent = new Intent(context, ContactDetailActivity.class).putExtra("id", id).putExtra("record_key", 0);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        ViewGroup addresses = detail.findViewById(R.id.gr_add);
        // No address was flagged when it was stored, and the detail screen marks the first one as
        // primary.
        assertTrue(addresses.getChildAt(0).findViewById(R.id.btn_primary_address).isSelected());

        // Choosing the second address clears the first: only one address is primary at a time.
        addresses.getChildAt(1).findViewById(R.id.btn_primary_address).performClick();
        assertFalse(addresses.getChildAt(0).findViewById(R.id.btn_primary_address).isSelected());
        // Going back is what saves the choice; the stored flags checked below show the result.
        detail.onBackPressed();

        AppContacts stored = AppContacts.fromId(context, id.toString());
        assertFalse(stored.mAddresses.get(0).getIsDefaultAddress());
        assertTrue(stored.mAddresses.get(1).getIsDefaultAddress());
    }

    /** The preview's sender screen: the chosen profile is stored and the preview shows it. */
    @Test
    public void aSenderProfileChosenFromThePreviewIsStoredAndShown() throws Exception {
        store("宛先", "一郎", "あてさき", "いちろう", "090-0000-0000", false);
        store("差出", "花子", "さしだし", "はなこ", "03-0000-0000", true);
        // The id of the second profile is kept so the stored preference can be checked against it.
        Long senderId = store("差出", "次郎", "さしだし", "じろう", "06-0000-0000", true);
        AtenamenActivity preview = openPreviewFromLauncher("宛先 一郎");
        // Profiles exist, but none is shown on the preview until one is chosen.
        assertNull(AtenamenActivityTest.currentPage(preview).sName);
        preview.findViewById(R.id.image_view_sender).performClick();
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(SenderActivity.class.getName(), started.intent.getComponent().getClassName());
        SenderActivity senders = Robolectric.buildActivity(SenderActivity.class, started.intent).setup().get();
        ListView list = senders.findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Only the two profiles are listed; the recipient contact is not among them.
        assertEquals(2, list.getChildCount());

        View chosen = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.view_for_name);
            if (name.getText().toString().equals("差出 次郎")) chosen = list.getChildAt(i);
        }
        ((CheckBox) chosen.findViewById(R.id.check_box_profile)).setChecked(true);
        // Checking the box posts delayed work; 300 ms of looper time lets it store the choice, set
        // RESULT_OK and finish.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);

        // The choice is kept in the "postcard_data.txt" store under PREF_SENDER_ID, as the id in
        // string form.
        assertEquals(senderId.toString(), PreferenceStore.getValue(context, "postcard_data.txt", "PREF_SENDER_ID"));
        assertEquals(Activity.RESULT_OK, shadowOf(senders).getResultCode());
        assertTrue(senders.isFinishing());

        // Hands the sender screen's result back to the preview, as Android would on return.
        shadowOf(preview).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(senders).getResultIntent());
        // The preview joins the sender's last and first names with an ideographic space, U+3000.
        assertEquals("差出\u3000次郎", AtenamenActivityTest.currentPage(preview).sName);
    }

    /** The list closed without going back to the top: it no longer waits for the back-to-top broadcast. */
    @Test
    public void aClosedListNoLongerWaitsForBackToTop() throws Exception {
        // Clearing LocalBroadcastManager's singleton drops any receivers that earlier tests
        // registered, so only this test's list can answer.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Destroying the list fires ON_DESTROY, which makes BackToTopReceiver unregister itself.
        CloudSteps.launchAddressBook().pause().stop().destroy();
        // sendBroadcast returns false when no registered receiver matches the action, which shows
        // the receiver is gone.
        assertFalse(LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BackToTopReceiver.ACTION)));
    }
}
