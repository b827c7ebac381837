package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AtenamenActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.BunmenEditActivity;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.OutputMenuDialog;
import standin.printer.LanPrinter;

/**
 * LAN printing from the hosts' print items: the address-side preview prints one page per
 * checked contact, the editor its page in the chosen copies, on the stand-in printer that the
 * search finds on the Wi-Fi network (loopback); a stopped printer ends in the error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintCanonFragmentTest {

    /**
     * Started in every setUp; its pages() list records what each print delivered, with format,
     * settings and job id.
     */
    private LanPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = LanPrinter.start();
        // Idle with no error so print jobs are accepted; one test later switches this to a stopped
        // status.
        printer.setStatus("idle", "none");
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        purchasePrinting();
    }

    @After
    public void tearDown() {
        // Resets the status even when a test fails midway, so a stopped status set by one test
        // does not leak into the next.
        printer.setStatus("idle", "none");
    }

    /** The purchase the print menu checks, set by the test's own call as EditorUtils.isPurchased reads it. */
    static void purchasePrinting() {
        // commit writes synchronously, so the flag is stored before the print menu reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit()
                .putString("IS_PURCHASED_Print_2019", "IS_PURCHASED_TRUE").commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        // Deadline in wall-clock time; with millis 20000 the loop runs about 200 rounds of 100 ms
        // before it fails.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor runs delayed main-thread posts due within 100 ms of fake time, and the sleep
            // gives the printer and background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // One last idle drains whatever the final round posted, before the caller inspects the
        // views.
        idle();
    }

    static Fragment top(FragmentActivity activity) {
        // The fragment now filling the content view, or null when none is attached; the preview
        // test expects null after printing.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static AppContacts contact(String last, String first, String zip, String address) {
        AppContacts contact = new AppContacts();
        contact.setLastname(last);
        contact.setFirstname(first);
        Addresses home = new Addresses();
        home.setZipcode(zip);
        home.setRegion(address);
        // The whole address text goes into the region field; no other address fields are set.
        contact.mAddresses = new ArrayList<>(Arrays.asList(home));
        contact.mJointNames = new ArrayList<>();
        return contact;
    }

    /** The address-side preview as ContactListActivity's "next" starts it: two checked contacts and the sender. */
    static AtenamenActivity addressSidePreview() {
        FudemameApp app = (FudemameApp) RuntimeEnvironment.getApplication();
        app.setContactList(new ArrayList<>(Arrays.asList(
                contact("山田", "太郎", "100-0005", "東京都千代田区丸の内1-2-3"),
                contact("佐藤", "次郎", "231-0023", "神奈川県横浜市中区山下町10番地"))));
        app.setSenderContact(contact("鈴木", "一郎", "460-0001", "愛知県名古屋市中区三の丸3-1-1"));
        return Robolectric.buildActivity(AtenamenActivity.class, new Intent(app, AtenamenActivity.class)).setup().get();
    }

    /** The editor as the launcher's blank-design button starts it. */
    static BunmenEditActivity editor() {
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        opening.findViewById(R.id.layout_button_create_blank).performClick();
        Intent intent = shadowOf(opening).getNextStartedActivity();
        BunmenEditActivity editor = Robolectric.buildActivity(BunmenEditActivity.class, intent).setup().get();
        editor.onWindowFocusChanged(true);
        idle();
        return editor;
    }

    /** The host's menu button, then the output menu's print item: the print menu opens. */
    static PrintFragment openPrintMenu(FragmentActivity host, int menuButton) {
        host.findViewById(menuButton).performClick();
        idle();
        // Clicks the print row of any OutputMenuDialog that is showing; if none is found, nothing
        // is clicked and the returned top fragment is not the print menu.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OutputMenuDialog) {
                fragment.getView().findViewById(R.id.relativelayout_menu_output_print).performClick();
            }
        }
        idle();
        return (PrintFragment) top(host);
    }

    /**
     * Takes the print menu's LAN printer route, searches, picks the stand-in printer and chooses
     * "はがき" paper; outside photo mode also two copies and no border.
     */
    static PrintCanonFragment setUpLanPrint(FragmentActivity host, boolean photoMode) throws Exception {
        // The menu button differs by host: the preview has its own save/print menu view, and the
        // editor uses its toolbar menu button.
        openPrintMenu(host, host instanceof AtenamenActivity ? R.id.image_view_save_print_menu : R.id.layout_button_menu)
                .getView().findViewById(R.id.layout_print_CANON_PRINT_Inljet).performClick();
        idle();
        PrintCanonFragment print = (PrintCanonFragment) top(host);
        print.getView().findViewById(R.id.linearlayout_search_printer).performClick();
        idle();

        CanonSearchFragment search = (CanonSearchFragment) top(host);
        final ListView list = search.getView().findViewById(R.id.listview_searchprinter_canon);
        final View progress = search.getView().findViewById(R.id.progressbar_select_printer_fragment);
        // The search counts as finished when its progress bar is no longer visible, with a 20 s
        // limit.
        waitFor("the search to end", 20000, () -> progress.getVisibility() != View.VISIBLE);
        // Exactly one printer is expected on loopback, and its label begins with the model name
        // and the address.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith(LanPrinter.MODEL + " (127.0.0.1)"));
        // A row view from the adapter is passed so the click listener receives a real item view
        // for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // Choosing a printer pops the search and returns to the same PrintCanonFragment instance.
        assertEquals(print, top(host));
        assertEquals(LanPrinter.MODEL, ((TextView) print.getView().findViewById(R.id.textview_search_printer)).getText().toString());
        // The copies row is hidden in photo mode (the address-side preview) and shown for the
        // editor.
        assertEquals(photoMode ? View.GONE : View.VISIBLE, print.getView().findViewById(R.id.linearlayout_copy).getVisibility());

        // paper: the printer's capabilities are fetched first, then its media are offered
        print.getView().findViewById(R.id.linearlayout_select_paper).performClick();
        // The paper dialog only appears after the printer's capabilities come back, hence the
        // longer 30 s limit.
        waitFor("the paper choices", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog paper = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("普通紙", paper.getItems()[0].toString());
        assertEquals("はがき", paper.getItems()[1].toString());
        // Index 1 is the second medium the printer offers, checked just above.
        paper.clickOnItem(1);
        idle();
        assertEquals("はがき", ((TextView) print.getView().findViewById(R.id.textview_select_paper)).getText().toString());

        if (!photoMode) {
            // One increment is expected to take the count from one copy to two.
            print.getView().findViewById(R.id.textview_copy_inclement).performClick();
            assertEquals("2部", ((TextView) print.getView().findViewById(R.id.textview_copy)).getText().toString());
            print.getView().findViewById(R.id.linearlayout_select_borderless).performClick();
            idle();
            ShadowAlertDialog border = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("フチなし", border.getItems()[1].toString());
            border.clickOnItem(1);
            idle();
            assertEquals("フチなし", ((TextView) print.getView().findViewById(R.id.textview_select_borderless)).getText().toString());
        }
        return print;
    }

    /** Prints and waits until the printer holds the given number of new pages and the print screen has closed. */
    private List<LanPrinter.Page> print(FragmentActivity host, PrintCanonFragment print, int expected) throws Exception {
        // The count is taken before printing, so pages left from an earlier print in the same test
        // are excluded from the result.
        int before = printer.pages().size();
        print.getView().findViewById(R.id.textview_print).performClick();
        // Waits both for enough new pages and for PrintCanonFragment to leave the top, so the
        // result covers the whole job.
        waitFor(expected + " pages and the end", 90000,
                () -> printer.pages().size() >= before + expected && !(top(host) instanceof PrintCanonFragment));
        // subList is a view backed by the printer's list, taken only after the wait has finished.
        return printer.pages().subList(before, printer.pages().size());
    }

    static void assertJpegPage(LanPrinter.Page page) {
        // The first two bytes are the JPEG start-of-image marker, so each page is sent as a JPEG.
        assertEquals((byte) 0xFF, page.data[0]);
        assertEquals((byte) 0xD8, page.data[1]);
        assertEquals("jpegpage", page.format);
        assertEquals("16", page.settings.get("papersize"));
        assertEquals("13", page.settings.get("papertype"));
    }

    @Test
    public void theAddressSidePreviewPrintsOnePagePerContact() throws Exception {
        AtenamenActivity preview = addressSidePreview();
        // Photo mode is used for the preview, so no copies or border are set and one page per
        // contact is expected.
        List<LanPrinter.Page> pages = print(preview, setUpLanPrint(preview, true), 2);

        assertEquals(2, pages.size());
        assertJpegPage(pages.get(0));
        assertJpegPage(pages.get(1));
        // Each contact goes out as its own job, and the two page images differ because their
        // addresses differ.
        assertTrue(pages.get(0).jobId != pages.get(1).jobId);
        assertFalse(Arrays.equals(pages.get(0).data, pages.get(1).data));
        // After printing, no fragment is left over the preview.
        assertNull(top(preview));
    }

    @Test
    public void theEditorPrintsItsPageInTheChosenCopies() throws Exception {
        BunmenEditActivity editor = editor();
        List<LanPrinter.Page> pages = print(editor, setUpLanPrint(editor, false), 2);

        assertEquals(2, pages.size());
        assertJpegPage(pages.get(0));
        // The borderless choice made in setUpLanPrint reaches the printer as this setting value.
        assertEquals("2", pages.get(0).settings.get("borderlessprint"));
        // Two copies of the same editor page come out byte for byte identical.
        assertArrayEquals(pages.get(0).data, pages.get(1).data);
    }

    @Test
    public void aStoppedPrinterEndsInTheErrorDialog() throws Exception {
        AtenamenActivity preview = addressSidePreview();
        PrintCanonFragment print = setUpLanPrint(preview, true);
        int before = printer.pages().size();
        // The printer is stopped only after setup, so the search and the paper query have already
        // succeeded.
        printer.setStatus("stopped", "jam");

        print.getView().findViewById(R.id.textview_print).performClick();
        waitFor("the error dialog", 60000, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && String.valueOf(shadowOf(dialog).getMessage()).contains("同じ宛名をもう一度印刷しますか？");
        });
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The dialog message joins the printer's error text with the question about reprinting the
        // same address.
        assertEquals("用紙が詰まっています\n同じ宛名をもう一度印刷しますか？", message);
        // No page reached the printer, and the print screen stays on top for a retry.
        assertEquals(before, printer.pages().size());
        assertEquals(print, top(preview));
    }

    @Test
    public void thePrintMenuAsksForThePurchaseFirstAndBackFromThePremiumPageKeepsThePreview() throws Exception {
        // Clearing BILLING removes the purchase flag that setUp wrote, so printing counts as not
        // purchased.
        RuntimeEnvironment.getApplication().getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit().clear().commit();
        AtenamenActivity preview = addressSidePreview();
        openPrintMenu(preview, R.id.image_view_save_print_menu)
                .getView().findViewById(R.id.layout_print_CANON_PRINT_Inljet).performClick();
        idle();

        // Without the purchase the print menu stays on top and asks whether to open the purchase
        // page.
        assertTrue(top(preview) instanceof PrintFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("有料コンテンツ\n購入ページを表示しますか？", String.valueOf(shadowOf(dialog).getMessage()));

        // Confirming the dialog opens WebPageFragment; the first back press returns to the print
        // menu and the second one closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(top(preview) instanceof WebPageFragment);
        preview.onBackPressed();
        idle();
        assertTrue(top(preview) instanceof PrintFragment);
        preview.onBackPressed();
        idle();
        // The preview still has its two-page pager after returning from the purchase page.
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Once purchased, the same preview completes a LAN print of both contacts.
        purchasePrinting();
        assertEquals(2, print(preview, setUpLanPrint(preview, true), 2).size());
    }
}
