/*
 * Robolectric tests of the net-print flow against a NetPrintServer started in setUp, which holds
 * one account, taro/secret. Each test reaches NetPrintActivity from an editor's output menu, from
 * the address preview's menu or from a direct intent, and logs in with startAndLogin. It then uses
 * waitFor for the steps that finish asynchronously and checks the server's recorded orders, the
 * activities started and the text GlyphEngine recorded as drawn. setUp also resets DataManager's
 * static instance and puts two recipients and a sender on the app object, which the address sides
 * are drawn from. Native graphics mode lets the uploaded images be decoded and measured.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import static jp.co.norlarel.mamedroid.fudemameapp.atena.view.CloudSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AtenamenActivity;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.OutputMenuDialog;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.TextEditDialog;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.standin.glyph.GlyphEngine;
import standin.netprint.NetPrintServer;

/**
 * Net print from the launcher: a design saved in the editor, ordered through the editor's
 * and the address-side preview's net-print item, against the net-print stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetPrintActivityTest {
    /**
     * The server handle; each test reads the orders placed during it from here.
     */
    private NetPrintServer server;
    /**
     * The id returned when the test account is added; orders and order URLs must carry it, and
     * after a login the activity reports it as the design name.
     */
    private String uid;

    /**
     * Builds a recipient with one Tokyo address and an empty joint-name list; the zip codes passed
     * in are later looked for in the drawn text.
     */
    private static AppContacts contact(String last, String first, String zip, String city) {
        AppContacts contact = new AppContacts();
        contact.setLastname(last);
        contact.setFirstname(first);
        Addresses address = new Addresses();
        address.setZipcode(zip);
        address.setRegion("東京都");
        address.setCity(city);
        address.setStreet("1-2-3");
        contact.mAddresses = new ArrayList<>(Arrays.asList(address));
        contact.mJointNames = new ArrayList<>();
        return contact;
    }

    @Before
    public void setUp() throws Exception {
        server = NetPrintServer.start();
        // Clearing before the account is added lets the tests expect orders().get(0) and a size of
        // 1 to be this test's own order.
        server.clear();
        uid = server.addAccount("taro", "secret");
        // DataManager keeps its session in a static field; each test gets its own database file.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FudemameApp app = (FudemameApp) RuntimeEnvironment.getApplication();
        AppContacts first = contact("山田", "太郎", "1000001", "千代田区");
        AppContacts second = contact("鈴木", "花子", "1500001", "渋谷区");
        first.insert(app);
        second.insert(app);
        // The first test expects both recipients' names and zip codes and the sender's name in the
        // drawn text, so these objects are the data the address sides are drawn from.
        app.setContactList(new ArrayList<>(Arrays.asList(first, second)));
        app.setSenderContact(contact("佐藤", "一郎", "4600001", "名古屋市"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet or the latest one is closed, so waitFor can poll
        // it until an error message appears.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /**
     * Idles first so a dialog fragment that was just committed is attached, then returns the view
     * of the first fragment of the requested type, or fails with that type's name.
     */
    private static View shownDialog(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((DialogFragment) fragment).getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The launcher's blank design with one text, in the editor. */
    private static BunmenEditActivity editorWithText(String text) {
        // The editor is built from the intent the launcher's blank-design button started, so it
        // gets the same extras the app would pass it.
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        opening.findViewById(R.id.layout_button_create_blank).performClick();
        BunmenEditActivity editor = Robolectric.buildActivity(BunmenEditActivity.class,
                shadowOf(opening).getNextStartedActivity()).setup().get();
        // setup() does not call onWindowFocusChanged, so focus is reported explicitly before the
        // editor is used.
        editor.onWindowFocusChanged(true);
        idle();
        editor.findViewById(R.id.layout_button_text).performClick();
        View dialog = shownDialog(editor, TextEditDialog.class);
        ((EditText) dialog.findViewById(R.id.edittext_input_text)).setText(text);
        dialog.findViewById(R.id.textview_texteditdialog_submit).performClick();
        idle();
        return editor;
    }

    /**
     * Opens the editor's menu, taps the given item in the output menu dialog, then idles so any
     * dialog or activity start it causes is recorded.
     */
    private static void outputMenu(BunmenEditActivity editor, int item) {
        editor.findViewById(R.id.layout_button_menu).performClick();
        shownDialog(editor, OutputMenuDialog.class).findViewById(item).performClick();
        idle();
    }

    /** Starts the net-print screen from the intent an item started, and logs in. */
    private NetPrintActivity startAndLogin(Intent intent, int order, String id, String password) {
        // The item's intent must target NetPrintActivity; a menu item that leads elsewhere fails
        // here.
        assertEquals(NetPrintActivity.class.getName(), intent.getComponent().getClassName());
        NetPrintActivity activity = Robolectric.buildActivity(NetPrintActivity.class, intent).setup().get();
        // The order button picks the kind of order, postcard print or store print, and its click
        // reveals the login fields filled in below.
        activity.findViewById(order).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.edittext_netprint_account_id)).setText(id);
        ((EditText) activity.findViewById(R.id.edittext_netprint_account_password)).setText(password);
        activity.findViewById(R.id.button_netprint_login).performClick();
        // The login result arrives asynchronously; callers wait for the next view with waitFor
        // instead of only idling.
        return activity;
    }

    /** Picks the first saved design and waits for the next step's view. */
    private static void pickSavedDesign(final NetPrintActivity activity, final int nextView) throws Exception {
        // Both waits poll until the view exists, because the list and the next step appear only
        // after the login or pick has finished.
        waitFor("the saved designs", () -> activity.findViewById(R.id.listview_load_design) != null);
        ListView designs = activity.findViewById(R.id.listview_load_design);
        shadowOf(designs).performItemClick(0);
        waitFor("the step after the design", () -> activity.findViewById(nextView) != null);
    }

    @Test
    public void editorsNetPrintItemOrdersDesignAndTwoAddressSides() throws Exception {
        BunmenEditActivity editor = editorWithText("謹賀新年");
        outputMenu(editor, R.id.relativelayout_menu_output_net_print);
        // The positive button confirms the alert that the net-print item shows before the
        // net-print screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final NetPrintActivity activity = startAndLogin(shadowOf(editor).getNextStartedActivity(),
                R.id.button_netprint_order, "taro", "secret");
        waitFor("the paper step", () -> activity.findViewById(R.id.image_button_hagaki) != null);
        // After a successful login the activity's design name is the account's uid.
        assertEquals(uid, activity.getDesignName());
        activity.findViewById(R.id.image_button_hagaki).performClick();
        idle();
        // Choosing address side and message side together leads to a design pick and then an
        // address selection step with select-all.
        activity.findViewById(R.id.image_button_nenga_atena_and_bunmen).performClick();
        idle();

        // Message side (PngPrintTask through BunmenView), then both contacts' address sides.
        pickSavedDesign(activity, R.id.text_view_select_all);
        activity.findViewById(R.id.text_view_select_all).performClick();
        // Drawn text is cleared just before the next step, so the checks below see only what
        // rendering this order drew, not the editor's earlier text.
        GlyphEngine.clearDrawnText();
        activity.findViewById(R.id.layout_button_netprint_next).performClick();
        waitFor("the confirmation", () -> activity.findViewById(R.id.imageview_netprint_preview_atena) != null);
        for (String text : new String[]{"山田", "鈴木", "1000001", "1500001", "佐藤"}) {
            assertTrue(text, GlyphEngine.drawnText().contains(text));
        }
        // The count shows the two recipients that select-all chose.
        assertEquals("(2件)", String.valueOf(((android.widget.TextView)
                activity.findViewById(R.id.textview_netprint_preview_atena_count)).getText()));

        activity.findViewById(R.id.layout_button_netprint_next).performClick();
        waitFor("the order page", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(1, server.orders().size());
        NetPrintServer.Order order = server.orders().get(0);
        assertEquals(uid, order.uid);
        assertEquals("print", order.kind);
        assertEquals("NETPRINT_PAPER_ID_HAGAKI", order.paper);
        // one message-side set and two address-side sets, three sizes each
        assertEquals(9, order.files.size());
        // The message-side file must decode to a full 1181 x 1748 page.
        assertTrue(order.files.containsKey("IMG100001000.png"));
        byte[] page = order.files.get("IMG100001000.png");
        Bitmap bunmen = BitmapFactory.decodeByteArray(page, 0, page.length);
        assertEquals(1181, bunmen.getWidth());
        assertEquals(1748, bunmen.getHeight());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetPrintOrderActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("NetprintOrderURL");
        // The order URL is the base URL plus the order number the server assigned and the uid.
        assertEquals(EditorUtils.getBaseUrl() + "/netprint/order?no=" + order.no + "&uid=" + uid, url);
        // The net-print screen finishes once it starts the order page.
        assertTrue(activity.isFinishing());
        NetPrintOrderActivity orderActivity = Robolectric.buildActivity(NetPrintOrderActivity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) orderActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Fetching the same URL from the server returns a page that lists the uploaded
        // message-side file.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("IMG100001000.png"));
        }
    }

    @Test
    public void addressPreviewsNetPrintItemOrdersAConvenienceStorePrint() throws Exception {
        // Saving a design in the editor first gives the net-print screen a design to list.
        outputMenu(editorWithText("Hello"), R.id.relativelayout_menu_output_save);
        AtenamenActivity preview = Robolectric.buildActivity(AtenamenActivity.class).setup().get();
        preview.findViewById(R.id.image_view_save_print_menu).performClick();
        shownDialog(preview, OutputMenuDialog.class).findViewById(R.id.relativelayout_menu_output_net_print).performClick();
        idle();
        final NetPrintActivity activity = startAndLogin(shadowOf(preview).getNextStartedActivity(),
                R.id.button_conveni_print_order, "taro", "secret");

        // In the store-print flow, picking the design leads straight to the message-side preview,
        // with no address step.
        pickSavedDesign(activity, R.id.imageview_netprint_preview_bunmen);
        activity.findViewById(R.id.layout_button_netprint_next).performClick();
        waitFor("the browser", () -> shadowOf(activity).peekNextStartedActivity() != null);

        NetPrintServer.Order order = server.orders().get(0);
        assertEquals("conv", order.kind);
        // A store order is recorded with kind conv and carries exactly one file.
        assertEquals(Arrays.asList("IMG_.jpeg"), new ArrayList<>(order.files.keySet()));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // Unlike the postcard order, the store order opens its URL with ACTION_VIEW rather than in
        // NetPrintOrderActivity.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(EditorUtils.getBaseUrl() + "/netprint/order?no=" + order.no + "&uid=" + uid, browser.getDataString());
    }

    /** A saved-design entry (by name, without a file) whose stored design is unreadable: picking it orders nothing. */
    @Test
    public void anUnreadableStoredDesignIsNotOrdered() throws Exception {
        FudemameApp app = (FudemameApp) RuntimeEnvironment.getApplication();
        // The recent list gets one entry pointing at the key old, and the design stored under that
        // key is an empty JSON object that the screen can't read as a design.
        EditorUtils.savePreference(app, EditorUtils.recentListKey, EditorUtils.recentListKey, new JSONArray().put(new JSONObject()
                .put(EditorUtils.recentDateKey, System.currentTimeMillis()).put(EditorUtils.recentDataKey, "old")).toString());
        EditorUtils.savePreference(app, EditorUtils.templeItemFile, "old", "{}");
        final NetPrintActivity activity = startAndLogin(new Intent(app, NetPrintActivity.class),
                R.id.button_conveni_print_order, "taro", "secret");
        waitFor("the saved designs", () -> activity.findViewById(R.id.listview_load_design) != null);
        shadowOf((ListView) activity.findViewById(R.id.listview_load_design)).performItemClick(0);
        // Right after the pick the keep-screen-on flag is clear, and after idling the design list
        // is still shown: no order work started and the screen stayed on this step.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        idle();
        assertTrue(activity.findViewById(R.id.listview_load_design).isShown());
    }

    @Test
    public void wrongPasswordShowsTheCodesError() throws Exception {
        // The wrong password is checked by the server against the account added in setUp.
        final NetPrintActivity activity = startAndLogin(new Intent(RuntimeEnvironment.getApplication(), NetPrintActivity.class),
                R.id.button_netprint_order, "taro", "wrong");
        waitFor("the error", () -> latestMessage() != null);
        // The server's error text is shown as the alert message; the paper step never appears and
        // the design name stays empty.
        assertEquals("IDまたはパスワードが間違っています。", latestMessage());
        assertNull(activity.findViewById(R.id.image_button_hagaki));
        assertEquals("", activity.getDesignName());
    }
}
