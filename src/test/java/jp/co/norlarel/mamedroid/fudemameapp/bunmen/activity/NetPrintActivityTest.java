package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import standin.netprint.NetPrintServer;

/**
 * Net print (job 25): NetPrintActivity as the editor's and the address-side preview's net-print
 * item starts it (no extras), against the net-print stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetPrintActivityTest {
    private NetPrintServer server;
    private String uid;

    @Before
    public void setUp() {
        server = NetPrintServer.start();
        server.clear();
        uid = server.addAccount("taro", "secret");
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /** Info → net-print order → login with the given id and password. */
    private NetPrintActivity startAndLogin(String id, String password) {
        NetPrintActivity activity = Robolectric.buildActivity(NetPrintActivity.class).setup().get();
        activity.findViewById(R.id.button_netprint_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edittext_netprint_account_id)).setText(id);
        ((EditText) activity.findViewById(R.id.edittext_netprint_account_password)).setText(password);
        activity.findViewById(R.id.button_netprint_login).performClick();
        return activity;
    }

    @Test
    public void orderOfMessageSideLogsInUploadsAndOpensOrderPage() throws Exception {
        final NetPrintActivity activity = startAndLogin("taro", "secret");
        waitFor("the paper step", () -> activity.findViewById(R.id.image_button_hagaki) != null);
        assertEquals(uid, activity.getDesignName());

        activity.findViewById(R.id.image_button_hagaki).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NETPRINT_PAPER_ID_HAGAKI", activity.getPaperName());

        // The design step (SavedDesignFragment + PngPrintTask) waits on the editor's BunmenView:
        // its output, one message-side set for hagaki (3 PNGs named as PngPrintTask names them),
        // is put into the activity as that step does.
        activity.setCategoryId("NETPRINT_CATEGORY_ID_BUNMEN");
        String dir = EditorUtils.getNetprintBunmenDir(activity);
        EditorUtils.ensureDir(dir, true);
        List<String> files = new ArrayList<>();
        for (String page : new String[]{"000", "002", "001"}) {
            String path = dir + "IMG100001" + page + ".png";
            try (FileOutputStream out = new FileOutputStream(path)) {
                Bitmap.createBitmap(27, 40, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            activity.addBaseItem(path);
            files.add("IMG100001" + page + ".png");
        }
        activity.setPaperId(dir + "IMG100001002.png");
        activity.advanceStep(NetPrintActivity.NetPrintStep.ID_FRAGMENT_NETPRINT_SELECT_DESIGN);
        shadowOf(Looper.getMainLooper()).idle();

        // Confirmation: message side only, then the order is sent.
        activity.findViewById(R.id.layout_button_netprint_next).performClick();
        waitFor("the order page", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(1, server.orders().size());
        NetPrintServer.Order order = server.orders().get(0);
        assertEquals(uid, order.uid);
        assertEquals("print", order.kind);
        assertEquals("NETPRINT_PAPER_ID_HAGAKI", order.paper);
        assertEquals(files, new ArrayList<>(order.files.keySet()));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetPrintOrderActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("NetprintOrderURL");
        assertEquals(EditorUtils.getBaseUrl() + "/netprint/order?no=" + order.no + "&uid=" + uid, url);
        assertTrue(activity.isFinishing());

        NetPrintOrderActivity orderActivity = Robolectric.buildActivity(NetPrintOrderActivity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) orderActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("IMG100001002.png"));
        }
    }

    @Test
    public void wrongPasswordShowsTheCodesError() throws Exception {
        final NetPrintActivity activity = startAndLogin("taro", "wrong");
        waitFor("the error", () -> latestMessage() != null);
        assertEquals("IDまたはパスワードが間違っています。", latestMessage());
        assertNull(activity.findViewById(R.id.image_button_hagaki));
        assertEquals("", activity.getDesignName());
    }
}
