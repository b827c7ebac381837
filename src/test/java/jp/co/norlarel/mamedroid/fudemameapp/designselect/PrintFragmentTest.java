package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AtenamenActivity;
import jp.co.norlarel.mamedroid.fudemameapp.draw.PdfPrintAdapter;

/**
 * Android system printing (job 24) from the address-side preview's print menu: the pages go to the
 * print manager as a document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintFragmentTest.ShadowPrintSpooler.class)
public class PrintFragmentTest {

    /** Stands in for the system print service behind PrintManager: it keeps the documents it is handed. */
    @Implements(PrintManager.class)
    public static class ShadowPrintSpooler {
        static final List<String> names = new ArrayList<>();
        static final List<PrintDocumentAdapter> documents = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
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
        assertTrue(ShadowPrintSpooler.documents.get(0) instanceof PdfPrintAdapter);
    }
}
