package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.draw.PdfPrintAdapter;

/**
 * Android system printing from the print menu: the pages go to the print manager as a document.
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
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit()
                .putString("IS_PURCHASED_Print_2019", "IS_PURCHASED_TRUE").commit();
        PrintCanonFragmentTest.PrintHost host = Robolectric.buildActivity(PrintCanonFragmentTest.PrintHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PrintFragment.newInstance(2, false)).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();

        PrintCanonFragmentTest.top(host).getView().findViewById(R.id.layout_print_androidprinting).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowPrintSpooler.documents.size());
        assertEquals("はがきアプリ", ShadowPrintSpooler.names.get(0));
        assertTrue(ShadowPrintSpooler.documents.get(0) instanceof PdfPrintAdapter);
    }
}
