/*
 * Creates a blank design from OpeningActivity, opens the editor with the intent it started, and
 * walks the illustration menu's dialogs down to SelectIllustDialog against a local ContentServer.
 * Lists and downloads load in the background, so waitUntil idles the main looper and polls a
 * condition for up to ten seconds. dialog() returns the first added fragment of a type, or null.
 * Two tests point fudeandroid.base_url at port 1 on the local host, so the next request after the
 * switch fails.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.BunmenEditActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.BunmenView;
import standin.StandInHost;
import standin.content.ContentServer;

/**
 * In the editor (a blank design from the launcher): the illustration menu → year →
 * CategoryDialog → SelectIllustDialog; the picked illustration is downloaded and added as a part.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectIllustDialogTest {

    /**
     * Set by blankDesign before each test. Every helper reads its fragments and views.
     */
    private BunmenEditActivity editor;

    @Before
    public void blankDesign() {
        // Started first, so requests from the editor have a server to reach.
        ContentServer.start();
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        opening.findViewById(R.id.layout_button_create_blank).performClick();
        // The blank-design tap only records an intent. getNextStartedActivity retrieves it and the
        // editor is built from it, because Robolectric does not launch started activities itself.
        editor = Robolectric.buildActivity(BunmenEditActivity.class, shadowOf(opening).getNextStartedActivity()).setup().get();
        // Called directly, so whatever the editor does on gaining window focus has run before any
        // test taps it.
        editor.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void serverBack() {
        StandInHost.get();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so results posted back from background work are applied. A
            // condition that becomes true at the last moment still passes, since it is checked
            // before the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A 20 ms pause gives background threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T dialog(Class<T> type) {
        // Idles first, so pending show and dismiss transactions are committed before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        // null means no fragment of that type is added, which the tests use to confirm a dialog
        // was dismissed.
        return null;
    }

    static void tapRow(ListView list, int position) {
        // The lists are not laid out, so the row view is built through the adapter. The position
        // is also passed as the id. The adapter must already be set, which openCategories waits
        // for.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    BunmenView page() {
        // The first child of layout_bunmen, cast to BunmenView. Any other child type throws
        // ClassCastException.
        return (BunmenView) ((LinearLayout) editor.findViewById(R.id.layout_bunmen)).getChildAt(0);
    }

    /** The illustration menu's "illustration", year 2022, then its categories, loaded. */
    ListView openCategories() throws Exception {
        editor.findViewById(R.id.layout_button_illust).performClick();
        tapRow((ListView) dialog(IllustMenuDialog.class).getView().findViewById(R.id.listview_illust_menu), 0);
        tapRow((ListView) dialog(IllustCategoryDialog.class).getView().findViewById(R.id.listview_illust_category), 0);
        final ListView categories = dialog(CategoryDialog.class).getView().findViewById(R.id.listview_illust_category);
        // The categories load asynchronously, and tapping a row before the adapter exists would
        // fail.
        waitUntil(() -> categories.getAdapter() != null);
        return categories;
    }

    /** A category's illustrations, the first page shown. */
    SelectIllustDialog openIllustrations(ListView categories, int category, final String pages) throws Exception {
        tapRow(categories, category);
        final SelectIllustDialog select = dialog(SelectIllustDialog.class);
        final TextView page = select.getView().findViewById(R.id.textview_dialog_select_illust_page);
        // Waits until the page label matches and the first tile exists, so the list has loaded and
        // its first page is built.
        waitUntil(() -> pages.equals(page.getText().toString())
                && select.getView().findViewById(R.id.layout_page_select_illust_1) != null);
        return select;
    }

    @Test
    public void pickedIllustrationIsAddedToTheDesign() throws Exception {
        SelectIllustDialog select = openIllustrations(openCategories(), 0, "1/2");
        // Ten illustrations are two pages of nine: "next" stops at the second.
        TextView page = select.getView().findViewById(R.id.textview_dialog_select_illust_page);
        select.getView().findViewById(R.id.imageview_dialog_select_illust_next).performClick();
        // Ten items at nine per page make two pages. The second "next" press finds itself on the
        // last page and stays there.
        select.getView().findViewById(R.id.imageview_dialog_select_illust_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", page.getText().toString());
        // "back" from page 2 returns to page 1.
        select.getView().findViewById(R.id.imageview_dialog_select_illust_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", page.getText().toString());

        select.getView().findViewById(R.id.layout_page_select_illust_1).performClick();
        // Waits for the download to finish and the illustration to become the page's first object.
        waitUntil(() -> page().getObjectAt(0) != null);
        // Picking an illustration dismisses the dialog.
        assertNull(dialog(SelectIllustDialog.class));
        // requests() holds the paths the server was asked for, and the first tile's file must be
        // among them.
        assertTrue(ContentServer.start().requests().contains("illusts/i2022_01.png"));
        assertEquals(5, page().getObjectAt(0).getKind());
        // Decoding the part's src file gives the downloaded image's width of 128, so the part
        // points at the saved download.
        assertEquals(128, BitmapFactory.decodeFile(page().getObjectAt(0).src).getWidth());
        // Exactly one entry appears in the editor's parts list.
        assertEquals(1, ((LinearLayout) editor.findViewById(R.id.partslist)).getChildCount());
    }

    @Test
    public void lockedCategoryShowsItsLockAndThePurchasePrompt() throws Exception {
        ListView categories = openCategories();
        // The lock icon is visible on category 1 and gone on category 0.
        assertEquals(View.VISIBLE, categories.getAdapter().getView(1, null, categories)
                .findViewById(R.id.imageview_lock_category).getVisibility());
        assertEquals(View.GONE, categories.getAdapter().getView(0, null, categories)
                .findViewById(R.id.imageview_lock_category).getVisibility());

        SelectIllustDialog select = openIllustrations(categories, 1, "1/1");
        assertEquals(View.VISIBLE, select.getView().findViewById(R.id.imageview_page_select_illust_lock_1).getVisibility());
        // A tap on a locked tile shows the purchase prompt, and no part is added.
        select.getView().findViewById(R.id.layout_page_select_illust_1).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有料コンテンツ\n購入ページを表示しますか？",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertNull(page().getObjectAt(0));
    }

    /** With the server gone after the categories, the list never loads and "next" stays put. */
    @Test
    public void nextDoesNothingBeforeTheListHasLoaded() throws Exception {
        ListView categories = openCategories();
        // Switched after the categories have loaded, so only the illustration list request is sent
        // to the unreachable address.
        System.setProperty("fudeandroid.base_url", "http://127.0.0.1:1");
        tapRow(categories, 0);
        SelectIllustDialog select = dialog(SelectIllustDialog.class);
        TextView page = select.getView().findViewById(R.id.textview_dialog_select_illust_page);
        String shown = page.getText().toString();
        // With no list loaded, "next" leaves the page label as it was, and the dialog stays added.
        select.getView().findViewById(R.id.imageview_dialog_select_illust_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, page.getText().toString());
        assertTrue(select.isAdded());
    }

    @Test
    public void aFailedDownloadAddsNoPart() throws Exception {
        SelectIllustDialog select = openIllustrations(openCategories(), 0, "1/2");
        // Switched after the list has loaded, so only the illustration download fails.
        System.setProperty("fudeandroid.base_url", "http://127.0.0.1:1");
        select.getView().findViewById(R.id.layout_page_select_illust_1).performClick();
        // The tap shows this progress dialog. The test waits until it is hidden, which marks the
        // end of the failed download.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // A failed download leaves the design without a first object.
        assertNull(page().getObjectAt(0));
    }
}
