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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.util.PageRenderer;

/**
 * Epson printing: the print screen over a host that draws its pages as the app's hosts do (page 0
 * red, page 1 blue), the Epson search, and the stand-in printer of the Epson SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFragment2Test {

    public static class PrintHost extends FragmentActivity implements PageRenderer {
        final List<Integer> finishedPages = new ArrayList<>();
        Boolean previewMode;

        @Override
        public void drawPage(Canvas canvas, int pageIndex, int printerId) {
            canvas.drawColor(pageIndex == 0 ? Color.RED : Color.BLUE);
        }

        @Override
        public Offset getPageSize(int printerId) {
            return new Offset(100, 148);
        }

        @Override
        public String getPageName(int pageIndex) {
            return "page" + pageIndex;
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static void click(FragmentActivity host, int id) {
        host.findViewById(id).performClick();
        idle();
    }

    /** The print screen as the print menu opens it for the address side: pages, one file each. */
    static PrintHost openPrintScreen(int pages) {
        PrintHost host = Robolectric.buildActivity(PrintHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PrintFragment2.newInstance(pages, true)).addToBackStack(null).commit();
        idle();
        return host;
    }

    /** Opens the Epson search, checks that it lists the stand-in printer, and picks it. */
    static void choosePrinter(PrintHost host) {
        click(host, R.id.linearlayout_search_printer);
        assertTrue(shown(host) instanceof EpsonSearchFragment);
        ListView list = host.findViewById(R.id.listview_searchprinter_canon);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("EPSON Stand-in Printer [127.0.0.1]", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertTrue(shown(host) instanceof PrintFragment2);
        assertEquals("EPSON Stand-in Printer", ((TextView) host.findViewById(R.id.textview_search_printer)).getText().toString());
    }

    static void choosePaper(PrintHost host, int index) {
        click(host, R.id.linearlayout_select_paper);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    static EpsPrinter standInPrinter() {
        return EPrintManager.instance().getPrinters().get(0);
    }

    static int centerColor(byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void printsTwoPagesOnTheStandInPrinter() {
        PrintHost host = openPrintScreen(2);
        choosePrinter(host);
        choosePaper(host, 2);
        assertEquals("写真用紙", ((TextView) host.findViewById(R.id.textview_select_paper)).getText().toString());
        int before = standInPrinter().getReceivedPages().size();

        host.findViewById(R.id.textview_print).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();

        List<byte[]> pages = standInPrinter().getReceivedPages();
        assertEquals(before + 2, pages.size());
        int first = centerColor(pages.get(before));
        int second = centerColor(pages.get(before + 1));
        assertTrue(Color.red(first) > 200 && Color.blue(first) < 60);
        assertTrue(Color.blue(second) > 200 && Color.red(second) < 60);
        // postcard, the chosen paper (写真用紙), high quality
        assertEquals(16, standInPrinter().getReceivedPageAttribute().getMediaSizeId());
        assertEquals(11, standInPrinter().getReceivedPageAttribute().getMediaTypeId());

        // The end: the progress is gone, the print screen closed, the host back in preview mode.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shown(host));
        assertEquals(Boolean.TRUE, host.previewMode);
        assertEquals(2, host.finishedPages.size());
    }

    @Test
    public void withoutAPaperNothingIsPrinted() {
        PrintHost host = openPrintScreen(2);
        choosePrinter(host);
        int before = standInPrinter().getReceivedPages().size();

        click(host, R.id.textview_print);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用紙が選択されていません", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, standInPrinter().getReceivedPages().size());
        assertTrue(shown(host) instanceof PrintFragment2);
    }

    @Test
    public void cancellingTheProgressEndsTheJobUnsent() {
        PrintHost host = openPrintScreen(2);
        choosePrinter(host);
        choosePaper(host, 8);
        int before = standInPrinter().getReceivedPages().size();

        host.findViewById(R.id.textview_print).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ((ProgressDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(before, standInPrinter().getReceivedPages().size());
        assertEquals(28, standInPrinter().getReceivedPageAttribute().getMediaTypeId());
        assertFalse(progress.isShowing());
        assertNull(shown(host));
        assertEquals(Boolean.FALSE, host.previewMode);
    }

    @Test
    public void aSecondSearchListsThePrinterAgain() {
        PrintHost host = openPrintScreen(1);
        choosePrinter(host);
        choosePrinter(host);
    }
}
