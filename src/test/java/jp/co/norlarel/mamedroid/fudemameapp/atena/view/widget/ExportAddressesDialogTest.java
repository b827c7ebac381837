/*
 * Robolectric tests that drive the app's two CSV export entry points from the launcher, and the
 * CSV formatter on its own. Each flow test inserts contacts built by contact(), clicks through to
 * the export and idles the main looper so the export's result is delivered. It then reads the
 * shared file back with sharedCsv, which gets the file name from the content provider and reads
 * the file from the app's external files folder. setUp resets the DataManager singleton, the
 * FileProvider root cache and the AsyncTask executor before every test, so no test relies on state
 * left by another.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.CloudSteps;
import jp.co.norlarel.mamedroid.fudemameapp.export.ContactCsvFormatter;

/**
 * From the launcher: settings' CSV item and the closing message's export dialog write the
 * stored contacts to a CSV and share it through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportAddressesDialogTest {
    /**
     * The Robolectric application, set again in setUp before each test; inserts, the content
     * resolver and the external files folder all go through it.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clearing DataManager's static instance by reflection means the contacts each test
        // inserts are read through a new manager, not one kept from an earlier test.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Running AsyncTask work inline on submit makes the export finish during the confirming
        // click; the second test overrides this to hold the work back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots in a static cache: each test's files are in a new folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Mounted external storage and the write permission let the export write into the external
        // files folder that sharedCsv reads later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A mail app that takes the shared file.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /**
     * Builds an unsaved contact with the given name parts, a fixed suffix and exactly one address;
     * callers insert it, or borrow its address list to give another contact a second address.
     */
    private static AppContacts contact(String last, String first, String zip, String region, String city, String street) {
        AppContacts contact = new AppContacts();
        contact.setLastname(last);
        contact.setFirstname(first);
        contact.setSuffix("様");
        Addresses address = new Addresses();
        address.setZipcode(zip);
        address.setRegion(region);
        address.setCity(city);
        address.setStreet(street);
        contact.mAddresses = new ArrayList<>();
        contact.mAddresses.add(address);
        return contact;
    }

    /** The CSV that the share intent carries, read back through the FileProvider's name for it. */
    private String sharedCsv(Intent share) throws Exception {
        // A missing intent, a non-send action or another provider's authority fails here, before
        // any file is read.
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("jp.co.fudemame.fudeandroid.provider", uri.getAuthority());
        // The provider names the shared file (its stream can't be closed under Java 17 without
        // --add-opens java.base/java.io), which is then read from the app's external files.
        String name;
        // With a null projection the provider returns its default columns, and only the display
        // name is taken from them.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
        // The name is resolved directly under getExternalFilesDir(null), so the export must write
        // at that folder's top level; decoding as UTF-8 turns the byte order mark into the single
        // char U+FEFF.
        return new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), name).toPath()),
                StandardCharsets.UTF_8);
    }

    /** Settings' CSV item (the edition whose settings have it), confirmed: the CSV is shared. */
    @Test
    public void settingsCsvItemExportsStoredContactsAndSharesTheFile() throws Exception {
        contact("山田", "太郎", "100-0001", "東京都", "千代田区", "千代田1-1").insert(context);
        contact("鈴木", "花子", "530-0001", "大阪府", "大阪市北区", "梅田2-2").insert(context);
        // System properties outlive the test, so the property is cleared in finally even when an
        // assertion fails.
        System.setProperty("fudeandroid.oem", "true");
        try {
            OpeningActivity top = CloudSteps.settingsFromLauncher();
            top.findViewById(R.id.layout_output_to_csv_file_app_settings_canon).performClick();
            // Confirming the dialog starts the export; idling the main looper then lets its result
            // start the share intent.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            String csv = sharedCsv(shadowOf(top).getNextStartedActivity());
            // The file must begin with a UTF-8 byte order mark; substring(1) drops it before the
            // lines are split.
            assertTrue(csv.startsWith("\uFEFF"));
            String[] lines = csv.substring(1).split("\n");
            // One header plus one row per inserted contact: 1 + 2 = 3; a trailing newline would
            // not add a line, because split drops trailing empty strings.
            assertEquals(3, lines.length);
            assertTrue(lines[0].contains("郵便番号1"));
            // The two rows are joined and searched as a whole, so the test does not depend on the
            // order the export writes them in.
            String rows = lines[1] + "\n" + lines[2];
            assertTrue(rows, rows.contains("山田 太郎") && rows.contains("千代田区") && rows.contains("千代田1-1"));
            assertTrue(rows, rows.contains("鈴木 花子") && rows.contains("大阪市北区") && rows.contains("梅田2-2"));
        } finally {
            System.clearProperty("fudeandroid.oem");
        }
    }

    /** Settings' CSV item, with the settings closed before the export ends: the CSV is still shared. */
    @Test
    public void settingsCsvExportEndingAfterTheSettingsClosedStillSharesTheFile() throws Exception {
        contact("山田", "太郎", "100-0001", "東京都", "千代田区", "千代田1-1").insert(context);
        System.setProperty("fudeandroid.oem", "true");
        try {
            List<Runnable> exports = new ArrayList<>();
            // Export work is collected here instead of run, so the settings screen can be closed
            // before the export runs; running the list afterwards checks that the share still
            // happens.
            ShadowPausedAsyncTask.overrideExecutor(exports::add);
            OpeningActivity top = CloudSteps.settingsFromLauncher();
            top.findViewById(R.id.layout_output_to_csv_file_app_settings_canon).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // popBackStackImmediate closes the settings fragment synchronously, before the held
            // work runs.
            top.getSupportFragmentManager().popBackStackImmediate();
            exports.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sharedCsv(shadowOf(top).getNextStartedActivity()).contains("山田 太郎"));
        } finally {
            System.clearProperty("fudeandroid.oem");
        }
    }

    /** Leaving the top screen: the closing message's OK offers the export, which shares the CSV. */
    @Test
    public void closingMessageOffersTheExport() throws Exception {
        contact("山田", "太郎", "100-0001", "東京都", "千代田区", "千代田1-1").insert(context);
        // Push allowed and the review declined earlier: back goes straight to the closing message.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_show_push_notification", true).putBoolean("is_never_show_review_dialog", true).commit();
        // Back on the launcher shows the closing message as a dialog fragment tagged with suffix
        // 1; its OK leads to the fragment tagged with suffix 2, which holds the export button.
        OpeningActivity top = CloudSteps.launcher();
        top.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ending = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("ending_message_fragment_1");
        ending.getDialog().findViewById(R.id.btn_ok_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment export = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("ending_message_fragment_2");
        export.getDialog().findViewById(R.id.btn_export_addresses).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String csv = sharedCsv(shadowOf(top).getNextStartedActivity());
        // Header plus the single contact's row gives 2 lines.
        assertEquals(2, csv.split("\n").length);
        assertTrue(csv, csv.contains("山田 太郎") && csv.contains("千代田1-1"));
    }

    @Test
    public void shorterRowsArePaddedToTheHeader() {
        // The first contact gets a second address taken from a throwaway contact, so the list
        // mixes a two-address contact with a one-address contact.
        AppContacts two = contact("山田", "太郎", "100-0001", "東京都", "千代田区", "千代田1-1");
        two.mAddresses.add(contact("x", "y", "530-0001", "大阪府", "大阪市北区", "梅田2-2").mAddresses.get(0));
        AppContacts one = contact("鈴木", "花子", "530-0001", "大阪府", "大阪市北区", "梅田2-2");
        ArrayList<AppContacts> list = new ArrayList<>();
        list.add(two);
        list.add(one);

        ContactCsvFormatter formatter = new ContactCsvFormatter();
        String header = formatter.toCsv(list);
        // The limit of -1 keeps trailing empty fields in the count: "a,b,," gives 4, while the
        // default limit would give 2 and hide any padding.
        int columns = header.split(",", -1).length;
        // Both the two-address row and the one-address row must have the same column count, so the
        // shorter row has to be filled out with empty fields.
        assertEquals(columns, formatter.toRow(two).split(",", -1).length);
        assertEquals(columns, formatter.toRow(one).split(",", -1).length);
    }
}
