package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.util.PageRenderer;
import standin.printer.LanPrinter;

/**
 * LAN printing from the print menu: the search finds the stand-in printer on the Wi-Fi network
 * (loopback), the paper, border and copies are applied, and each page the host draws reaches the
 * printer as JPEG data; a stopped printer ends in the print screen's error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintCanonFragmentTest {

    /**
     * A host that draws its pages as the app's hosts do (page 0 red, page 1 blue) and opens the
     * print menu as they do: the address-side preview with one page per contact in photo mode, the
     * editor with its one page.
     */
    public static class PrintHost extends FragmentActivity implements PageRenderer {
        final List<Integer> finishedPages = new ArrayList<>();
        Boolean previewMode;

        @Override
        public void drawPage(Canvas canvas, int pageIndex, int printerId) {
            canvas.drawColor(pageIndex == 0 ? Color.RED : Color.BLUE);
        }

        @Override
        public Offset getPageSize(int printerId) {
            return new Offset(200, 296);
        }

        @Override
        public String getPageName(int pageIndex) {
            return null;
        }

        @Override
        public void setPreviewMode(boolean previewMode) {
            this.previewMode = previewMode;
        }

        @Override
        public void onPageFinished(int pageIndex) {
            finishedPages.add(pageIndex);
        }
    }

    private LanPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = LanPrinter.start();
        printer.setStatus("idle", "none");
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the purchase the print menu checks, set by the test's own call
        context.getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit()
                .putString("IS_PURCHASED_Print_2019", "IS_PURCHASED_TRUE").commit();
    }

    @After
    public void tearDown() {
        printer.setStatus("idle", "none");
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Opens the print menu over the host, takes the LAN printer route, searches, picks the stand-in
     * printer and chooses "はがき" paper; outside photo mode also two copies and no border.
     */
    static PrintCanonFragment openAndSetUp(PrintHost host, int pages, boolean photoMode) throws Exception {
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PrintFragment.newInstance(pages, photoMode)).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        top(host).getView().findViewById(R.id.layout_print_CANON_PRINT_Inljet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PrintCanonFragment print = (PrintCanonFragment) top(host);
        print.getView().findViewById(R.id.linearlayout_search_printer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CanonSearchFragment search = (CanonSearchFragment) top(host);
        final ListView list = search.getView().findViewById(R.id.listview_searchprinter_canon);
        final View progress = search.getView().findViewById(R.id.progressbar_select_printer_fragment);
        waitFor("the search to end", 20000, () -> progress.getVisibility() != View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)),
                String.valueOf(list.getAdapter().getItem(0)).startsWith(LanPrinter.MODEL + " (127.0.0.1)"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(print, top(host));
        assertEquals(LanPrinter.MODEL, ((TextView) print.getView().findViewById(R.id.textview_search_printer)).getText().toString());
        assertEquals(photoMode ? View.GONE : View.VISIBLE, print.getView().findViewById(R.id.linearlayout_copy).getVisibility());

        // paper: the printer's capabilities are fetched first, then its media are offered
        print.getView().findViewById(R.id.linearlayout_select_paper).performClick();
        waitFor("the paper choices", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog paper = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("普通紙", paper.getItems()[0].toString());
        assertEquals("はがき", paper.getItems()[1].toString());
        paper.clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("はがき", ((TextView) print.getView().findViewById(R.id.textview_select_paper)).getText().toString());

        if (!photoMode) {
            print.getView().findViewById(R.id.textview_copy_inclement).performClick();
            assertEquals("2部", ((TextView) print.getView().findViewById(R.id.textview_copy)).getText().toString());
            print.getView().findViewById(R.id.linearlayout_select_borderless).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog border = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("フチなし", border.getItems()[1].toString());
            border.clickOnItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("フチなし", ((TextView) print.getView().findViewById(R.id.textview_select_borderless)).getText().toString());
        }
        return print;
    }

    static void assertJpegPage(LanPrinter.Page page, String borderless) {
        assertEquals((byte) 0xFF, page.data[0]);
        assertEquals((byte) 0xD8, page.data[1]);
        assertEquals("jpegpage", page.format);
        assertEquals("16", page.settings.get("papersize"));
        assertEquals("13", page.settings.get("papertype"));
        assertEquals(borderless, page.settings.get("borderlessprint"));
    }

    @Test
    public void theAddressSidePreviewPrintsOnePagePerContact() throws Exception {
        PrintHost host = Robolectric.buildActivity(PrintHost.class).setup().get();
        PrintCanonFragment print = openAndSetUp(host, 2, true);
        int before = printer.pages().size();

        print.getView().findViewById(R.id.textview_print).performClick();
        waitFor("both pages to print", 90000, () -> Boolean.TRUE.equals(host.previewMode));

        List<LanPrinter.Page> pages = printer.pages().subList(before, printer.pages().size());
        assertEquals(2, pages.size());
        for (LanPrinter.Page page : pages) {
            // the printer's bordered mode for this paper (applied from its defaults in photo mode)
            assertJpegPage(page, page.settings.get("borderlessprint"));
        }
        assertTrue(pages.get(0).jobId != pages.get(1).jobId);
        assertTrue(!java.util.Arrays.equals(pages.get(0).data, pages.get(1).data));
        assertEquals(java.util.Arrays.asList(0, 1), host.finishedPages);
        assertTrue(!(top(host) instanceof PrintCanonFragment));
    }

    @Test
    public void theEditorPrintsItsPageInTheChosenCopies() throws Exception {
        PrintHost host = Robolectric.buildActivity(PrintHost.class).setup().get();
        PrintCanonFragment print = openAndSetUp(host, 1, false);
        int before = printer.pages().size();

        print.getView().findViewById(R.id.textview_print).performClick();
        waitFor("both copies to print", 90000, () -> Boolean.TRUE.equals(host.previewMode));

        List<LanPrinter.Page> pages = printer.pages().subList(before, printer.pages().size());
        assertEquals(2, pages.size());
        assertJpegPage(pages.get(0), "2");
        assertJpegPage(pages.get(1), "2");
        assertArrayEquals(pages.get(0).data, pages.get(1).data);
        assertEquals(1, host.finishedPages.size());
    }

    @Test
    public void aStoppedPrinterEndsInTheErrorDialog() throws Exception {
        PrintHost host = Robolectric.buildActivity(PrintHost.class).setup().get();
        PrintCanonFragment print = openAndSetUp(host, 1, false);
        int before = printer.pages().size();
        printer.setStatus("stopped", "jam");

        print.getView().findViewById(R.id.textview_print).performClick();
        waitFor("the error dialog", 60000, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && String.valueOf(shadowOf(dialog).getMessage()).contains("同じ宛名をもう一度印刷しますか？");
        });
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("用紙が詰まっています\n同じ宛名をもう一度印刷しますか？", message);
        assertEquals(before, printer.pages().size());
        assertTrue(host.finishedPages.isEmpty());
    }

    @Test
    public void thePrintMenuAsksForThePurchaseFirst() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit().clear().commit();
        PrintHost host = Robolectric.buildActivity(PrintHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PrintFragment.newInstance(2, false)).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        top(host).getView().findViewById(R.id.layout_print_CANON_PRINT_Inljet).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(top(host) instanceof PrintFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("有料コンテンツ\n購入ページを表示しますか？", String.valueOf(shadowOf(dialog).getMessage()));
    }
}
