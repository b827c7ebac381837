/*
 * Drives the design-creation flow from the launcher against the content server. It goes through
 * the year list, that year's category list, the design grid, a template download and the editor
 * built from it. The static helpers are used by other tests too: openCategories reaches the loaded
 * category list and tapRow clicks a row of the shown fragment's list. grid finds the design grid,
 * and waitUntil polls while draining the main looper. Every fragment lookup first idles the looper
 * so pending transactions have run.
 */
package jp.co.norlarel.mamedroid.fudemameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.BunmenEditActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.BunmenView;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.DesignSelectFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.WebPageFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.YearSelectFragment;
import standin.StandInHost;
import standin.content.ContentServer;

/** From the launcher: create design, year, category, design grid, download, the editor with the template. */
@RunWith(RobolectricTestRunner.class)
public class NewDesignFromTemplateTest {

    @After
    public void serverBack() {
        // Runs after every test, including after withTheServerDownTheGridStaysEmpty has changed
        // the fudeandroid.base_url system property.
        StandInHost.get();
    }

    /** Runs the main looper until the condition holds (the content server answers on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 10-second limit; the condition is checked before the deadline assert, so a condition
        // met on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 20 ms between passes to give the server threads time to answer.
            Thread.sleep(20);
        }
    }

    static Fragment shown(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment currently occupies android.R.id.content.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps row position of the list or grid that the shown fragment holds under id. */
    public static void tapRow(AppCompatActivity activity, int id, int position) {
        AdapterView<?> list = shown(activity).getView().findViewById(id);
        // The row view comes from the adapter, so the tap works whether or not the list has laid
        // out children; position is passed as both position and id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher → create design → the 2022 year row → the categories, loaded. */
    public static AppCompatActivity openCategories() throws Exception {
        final AppCompatActivity activity = (AppCompatActivity) StartApp.launch();
        activity.findViewById(R.id.layout_button_create_design).performClick();
        assertTrue(shown(activity) instanceof YearSelectFragment);
        // Row 0 of the year list is 2022, as the category request checked in the first test shows.
        tapRow(activity, R.id.listview_category_items, 0);
        assertTrue(shown(activity) instanceof CategoryFragment);
        // The category list's adapter is only set once the server's answer has arrived.
        waitUntil(() -> ((AdapterView<?>) shown(activity).getView().findViewById(R.id.listview_category_items)).getAdapter() != null);
        return activity;
    }

    public static AdapterView<?> grid(AppCompatActivity activity) {
        return shown(activity).getView().findViewById(R.id.gridview_design_items);
    }

    @Test
    public void yearCategoryDesignOpensTheEditorWithTheTemplatesParts() throws Exception {
        final AppCompatActivity activity = openCategories();
        // The year's keyword picks the two 2022 template categories.
        assertTrue(ContentServer.start().requests().stream().anyMatch(r -> r.startsWith("categories?keyword=c_id_year%2C2022")));
        AdapterView<?> categories = shown(activity).getView().findViewById(R.id.listview_category_items);
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("シンプル", ((TextView) categories.getAdapter().getView(0, null, categories)
                .findViewById(R.id.textview_category_item)).getText().toString());

        tapRow(activity, R.id.listview_category_items, 0);
        assertTrue(shown(activity) instanceof DesignSelectFragment);
        // The grid needs an adapter and three laid-out children before a child can be read or
        // tapped.
        waitUntil(() -> grid(activity).getAdapter() != null && grid(activity).getChildCount() == 3);
        // The thumbnails come through ImageLoader from the server.
        waitUntil(() -> ((ImageView) grid(activity).getChildAt(0).findViewById(R.id.imageview_item_thumbnail)).getDrawable() != null);
        // Designs in this category show no lock, unlike the single design of the locked category.
        assertEquals(View.GONE, grid(activity).getChildAt(0).findViewById(R.id.imageview_item_thumbnail_Lock).getVisibility());

        grid(activity).performItemClick(grid(activity).getChildAt(0), 0, 0);
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent once it appears, since
        // getNextStartedActivity removes it from Robolectric's record.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Tapping the first design downloads its template zip.
        assertTrue(ContentServer.start().requests().contains("designs/d2022_01.zip"));

        // The editor opens the unpacked template: background, mark and greeting.
        BunmenEditActivity editor = Robolectric.buildActivity(BunmenEditActivity.class, started[0]).setup().get();
        // The editor is given window focus by hand before its pages are read.
        editor.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        BunmenView page = (BunmenView) ((LinearLayout) editor.findViewById(R.id.layout_bunmen)).getChildAt(0);
        // The template unpacks into a folder named after the zip, under the DesignTemplatePath
        // extra.
        String dir = started[0].getStringExtra("DesignTemplatePath") + "d2022_01/";
        assertEquals(dir + "bg.png", page.getObjectAt(0).src);
        assertEquals(dir + "mark.png", page.getObjectAt(1).src);
        assertEquals("謹賀新年", page.getObjectAt(2).text);
        // Exactly three objects, so index 3 must be empty.
        assertNull(page.getObjectAt(3));
        assertEquals(1480, editor.getPageSize(0).dy);
    }

    @Test
    public void lockedCategoryShowsItsLockAndThePurchasePrompt() throws Exception {
        final AppCompatActivity activity = openCategories();
        tapRow(activity, R.id.listview_category_items, 1);
        // The locked category holds a single design.
        waitUntil(() -> grid(activity).getAdapter() != null && grid(activity).getChildCount() == 1);
        assertEquals(View.VISIBLE, grid(activity).getChildAt(0).findViewById(R.id.imageview_item_thumbnail_Lock).getVisibility());

        grid(activity).performItemClick(grid(activity).getChildAt(0), 0, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有料コンテンツ\n購入ページを表示しますか？",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(activity) instanceof WebPageFragment);
        // Confirming the prompt shows a web page fragment and starts no activity, so the editor
        // never opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheGridStaysEmpty() throws Exception {
        final AppCompatActivity activity = openCategories();
        // The property is changed after the categories have loaded, so only the grid's request
        // goes to a port where nothing answers.
        System.setProperty("fudeandroid.base_url", "http://127.0.0.1:1");
        tapRow(activity, R.id.listview_category_items, 0);
        // The progress bar hides once the failed load ends, and the grid is then left without an
        // adapter.
        waitUntil(() -> shown(activity).getView().findViewById(R.id.layout_select_design_fragment_progressbar).getVisibility() == View.GONE);
        assertNull(grid(activity).getAdapter());
    }
}
