/*
 * Robolectric test of system printing from the address-side preview. ShadowPrintSpooler replaces
 * PrintManager.print, so the job name and the PdfPrintAdapter handed to it are recorded and
 * nothing is printed. The test opens the print menu through another test class's static helpers,
 * lays the document out on a postcard and compares each page's inked area with the preview's own
 * full-size rendering scaled down. It then checks how cancelled writes are answered.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AtenamenActivity;
import jp.co.norlarel.mamedroid.fudemameapp.draw.PdfPrintAdapter;

/**
 * Android system printing from the address-side preview's print menu: the pages go to the
 * print manager as a document of one postcard page per contact.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrintFragmentTest.ShadowPrintSpooler.class)
public class PrintFragmentTest {

    /** Stands in for the system print service behind PrintManager: it keeps the documents it is handed. */
    @Implements(PrintManager.class)
    public static class ShadowPrintSpooler {
        /**
         * Static, and not reset between tests, so the lists hold every print call made while this
         * shadow is active; the checks for one document rely on that.
         */
        static final List<String> names = new ArrayList<>();
        static final List<PrintDocumentAdapter> documents = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only the name and adapter are kept; the caller gets a null PrintJob back.
            names.add(printJobName);
            documents.add(documentAdapter);
            return null;
        }
    }

    @Test
    public void systemPrintingHandsTheDocumentToThePrintManager() {
        PrintCanonFragmentTest.purchasePrinting();
        AtenamenActivity preview = PrintCanonFragmentTest.addressSidePreview();
        PrintCanonFragmentTest.openPrintMenu(preview, R.id.image_view_save_print_menu)
                .getView().findViewById(R.id.layout_print_androidprinting).performClick();
        PrintCanonFragmentTest.idle();

        assertEquals(1, ShadowPrintSpooler.documents.size());
        assertEquals("はがきアプリ", ShadowPrintSpooler.names.get(0));
        PdfPrintAdapter document = (PdfPrintAdapter) ShadowPrintSpooler.documents.get(0);
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Layout runs with a postcard media size and no margins; the callback keeps the info,
        // whose page count must equal the contact count, two here.
        document.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.JPN_HAGAKI)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                        info[0] = documentInfo;
                    }
                }, new Bundle());
        assertEquals(2, info[0].getPageCount());
        // Each PDF page's canvas is the postcard in points (283 x 419; PdfDocument has no native side
        // here, so a bitmap of that size stands in for it): it holds the whole 300-dpi page, scaled.
        for (int page = 0; page < 2; page++) {
            Bitmap pdfPage = Bitmap.createBitmap(283, 419, Bitmap.Config.ARGB_8888);
            document.drawPage(new Canvas(pdfPage), page);
            Bitmap full = Bitmap.createBitmap(1181, 1748, Bitmap.Config.ARGB_8888);
            // The preview draws the same page at the full 1181 x 1748 size, which is then scaled
            // to the PDF page size and compared.
            preview.drawPage(new Canvas(full), page, 5000);
            Rect expected = inked(Bitmap.createScaledBitmap(full, 283, 419, true));
            Rect drawn = inked(pdfPage);
            // Each edge of the inked bounds may differ by up to 3 points, which allows for the two
            // scaling paths.
            assertTrue(expected + " " + drawn, Math.abs(expected.left - drawn.left) <= 3 && Math.abs(expected.top - drawn.top) <= 3
                    && Math.abs(expected.right - drawn.right) <= 3 && Math.abs(expected.bottom - drawn.bottom) <= 3);
        }

        // Two writes cancelled by the print service: the second is answered like the first.
        String[] answers = new String[2];
        for (int write = 0; write < 2; write++) {
            // The anonymous callback can capture only an effectively final variable, so the loop
            // index is copied.
            final int index = write;
            CancellationSignal cancelled = new CancellationSignal();
            // The signal is cancelled before onWrite, so each write must be answered with
            // onWriteCancelled, the second one included.
            cancelled.cancel();
            document.onWrite(new PageRange[] {PageRange.ALL_PAGES}, null, cancelled, new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteCancelled() {
                    answers[index] = "cancelled";
                }
            });
        }
        assertArrayEquals(new String[] {"cancelled", "cancelled"}, answers);
    }

    /** The bounds of the page's non-white pixels. */
    private static Rect inked(Bitmap page) {
        // Starts empty; Rect.union on an empty rect takes the added pixel's bounds, so an
        // all-white page returns an empty rect.
        Rect bounds = new Rect();
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // A pixel counts as ink when red or blue is under 200: pure green (0,255,0) counts
                // because of its red, while light gray (230,230,230) does not.
                if (Color.red(page.getPixel(x, y)) < 200 || Color.blue(page.getPixel(x, y)) < 200) bounds.union(x, y, x + 1, y + 1);
            }
        }
        return bounds;
    }
}
