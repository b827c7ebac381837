/*
 * Drives Epson printing through the screens themselves. openPrintScreen unlocks printing and opens
 * PrintFragment2 from the print menu over the address-side preview. choosePrinter runs the search
 * and picks its single entry, and choosePaper picks a row in the paper dialog. The tests then tap
 * print and inspect what the printer returned by EPrintManager received. Every tap is followed by
 * idling the main looper, so fragment changes and listeners have run before anything is asserted.
 * Page counts are always compared with a count taken just before printing, not with zero.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AtenamenActivity;

/**
 * Epson printing from the address-side preview's print menu (two checked contacts, two
 * pages), with the Epson search and the stand-in printer of the Epson SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFragment2Test {

    /**
     * Runs every task already posted to the main looper, so fragment transactions and callbacks
     * started by a click finish before the next assertion reads the screen.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment now placed in the activity's content container, or null when there is
     * none. The tests read null as "the print screen has closed".
     */
    static Fragment shown(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Clicks a view by id and then idles. The id must resolve in the current layout, or
     * findViewById returns null and performClick throws NullPointerException.
     */
    static void click(FragmentActivity host, int id) {
        host.findViewById(id).performClick();
        idle();
    }

    /** The print menu's Epson item over the address-side preview: one page per contact. */
    static AtenamenActivity openPrintScreen() {
        PrintCanonFragmentTest.purchasePrinting();
        AtenamenActivity host = PrintCanonFragmentTest.addressSidePreview();
        // openPrintMenu returns the menu fragment. Clicking its Epson row must replace the content
        // with PrintFragment2, which is checked once the looper has been idled.
        PrintCanonFragmentTest.openPrintMenu(host, R.id.image_view_save_print_menu)
                .getView().findViewById(R.id.layout_print_EPSON_iPrint).performClick();
        idle();
        assertTrue(shown(host) instanceof PrintFragment2);
        return host;
    }

    /** Opens the Epson search, checks that it lists the stand-in printer, and picks it. */
    static void choosePrinter(FragmentActivity host) {
        click(host, R.id.linearlayout_search_printer);
        assertTrue(shown(host) instanceof EpsonSearchFragment);
        ListView list = host.findViewById(R.id.listview_searchprinter_canon);
        // Exactly one entry is expected. aSecondSearchListsThePrinterAgain repeats this check, so
        // a second search that added to the earlier results would fail here.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("EPSON Stand-in Printer [127.0.0.1]", list.getAdapter().getItem(0));
        // performItemClick needs a row view, so the adapter builds a fresh one for position 0.
        // Position and id are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertTrue(shown(host) instanceof PrintFragment2);
        // The print screen shows the chosen printer's name without the address suffix that the
        // search list entry carries.
        assertEquals("EPSON Stand-in Printer", ((TextView) host.findViewById(R.id.textview_search_printer)).getText().toString());
    }

    /**
     * index is a row of the alert that the paper row opens. getLatestAlertDialog must be that
     * alert, so no other alert may appear between the click and the item click.
     */
    static void choosePaper(FragmentActivity host, int index) {
        click(host, R.id.linearlayout_select_paper);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * Index 0 assumes getPrinters is non-empty. The tests call this only after choosePrinter has
     * picked a printer.
     */
    static EpsPrinter standInPrinter() {
        return EPrintManager.instance().getPrinters().get(0);
    }

    @Test
    public void printsTwoPagesOnTheStandInPrinter() {
        AtenamenActivity host = openPrintScreen();
        choosePrinter(host);
        choosePaper(host, 2);
        assertEquals("写真用紙", ((TextView) host.findViewById(R.id.textview_select_paper)).getText().toString());
        // A baseline taken just before printing, so the count check below sees only this job's
        // pages: two contacts give before + 2.
        int before = standInPrinter().getReceivedPages().size();

        // The click is made without idling, so the progress dialog can be checked while the job is
        // still pending. The received pages are read only after the idle.
        host.findViewById(R.id.textview_print).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();

        List<byte[]> pages = standInPrinter().getReceivedPages();
        assertEquals(before + 2, pages.size());
        // two page files of JPEG data, one per contact
        assertEquals((byte) 0xFF, pages.get(before)[0]);
        // Only one byte of each page is checked: the first byte of the first new page and the
        // second byte of the second.
        assertEquals((byte) 0xD8, pages.get(before + 1)[1]);
        // The two pages must differ, which shows each contact was rendered separately rather than
        // one page being sent twice.
        assertFalse(Arrays.equals(pages.get(before), pages.get(before + 1)));
        // postcard, the chosen paper (写真用紙), high quality
        assertEquals(16, standInPrinter().getReceivedPageAttribute().getMediaSizeId());
        assertEquals(11, standInPrinter().getReceivedPageAttribute().getMediaTypeId());

        // The end: the progress is gone, the print screen closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once the job ends, the print screen removes itself and the content container is empty.
        assertNull(shown(host));
    }

    @Test
    public void withoutAPaperNothingIsPrinted() {
        AtenamenActivity host = openPrintScreen();
        choosePrinter(host);
        int before = standInPrinter().getReceivedPages().size();

        // click idles the looper right away, because no progress dialog is expected: with no paper
        // chosen, an alert appears instead.
        click(host, R.id.textview_print);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用紙が選択されていません", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, standInPrinter().getReceivedPages().size());
        // The print screen stays open, so a paper can still be picked.
        assertTrue(shown(host) instanceof PrintFragment2);
    }

    @Test
    public void cancellingTheProgressEndsTheJobUnsent() {
        AtenamenActivity host = openPrintScreen();
        choosePrinter(host);
        // A paper is chosen so the print is accepted and the progress dialog appears. The job is
        // then cancelled before the looper runs.
        choosePaper(host, 8);
        int before = standInPrinter().getReceivedPages().size();

        host.findViewById(R.id.textview_print).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ((ProgressDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel is pressed before idling, while the job is still queued, so no page reaches the
        // printer and the print screen closes.
        idle();

        assertEquals(before, standInPrinter().getReceivedPages().size());
        assertFalse(progress.isShowing());
        assertNull(shown(host));
    }

    @Test
    public void aSecondSearchListsThePrinterAgain() {
        AtenamenActivity host = openPrintScreen();
        choosePrinter(host);
        // Repeats the whole search from the print screen. The single entry, the list text and the
        // name shown must all hold on the second pass too.
        choosePrinter(host);
    }
}
