/*
 * Drives the card editor under Robolectric with native graphics. Helpers start it from the
 * launcher's blank-design button, find dialog fragments by class, and feed clicks, taps and touch
 * strokes to its views, draining the main looper after each step so posted work has run. Tests
 * then read the page's objects, the parts list, saved history entries and rendered pixels. setUp
 * captures in memory what the app writes to MediaStore items 1 to 3, so the save-image and mail
 * tests can decode the picture.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.BunmenView;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.draw.HistoryEntry;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * The card editor from the launcher: a blank design gets a text and a pen stroke, is saved and
 * opened again from the saved list; undo; save image; share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BunmenEditActivityTest {

    /** What the app writes to the gallery (MediaStore), by the item's number. */
    private final java.util.Map<Long, java.io.ByteArrayOutputStream> gallery = new java.util.HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Each of MediaStore image items 1, 2 and 3 gets its own in-memory stream, so a write to
        // that content URI lands in the map under the same number. A write to any other id is not
        // captured.
        for (long id = 1; id <= 3; id++) {
            java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
            gallery.put(id, stream);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), stream);
        }
        // Saving an image needs the write permission, granted before the editor starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's blank-design button starts the editor with no extras. */
    private BunmenEditActivity startBlankDesign() {
        // setup() takes the launcher through create, start and resume, so its buttons are laid out
        // and clickable.
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        opening.findViewById(R.id.layout_button_create_blank).performClick();
        Intent intent = shadowOf(opening).getNextStartedActivity();
        assertEquals(BunmenEditActivity.class.getName(), intent.getComponent().getClassName());
        // A blank design carries no extras, unlike a reopened design, which carries the saved path
        // (see the saved-list test).
        assertNull(intent.getExtras());
        return start(intent);
    }

    private static BunmenEditActivity start(Intent intent) {
        ActivityController<BunmenEditActivity> controller = Robolectric.buildActivity(BunmenEditActivity.class, intent).setup();
        // Window focus is delivered explicitly and the looper drained before the activity is
        // returned, so anything posted during setup or on focus has run before callers read the
        // page.
        controller.get().onWindowFocusChanged(true);
        idle();
        return controller.get();
    }

    private static BunmenView pageOf(BunmenEditActivity activity) {
        // The page view is the first child of layout_bunmen. Callers assume it exists once start
        // has returned.
        return (BunmenView) ((LinearLayout) activity.findViewById(R.id.layout_bunmen)).getChildAt(0);
    }

    private static DialogFragment shownDialog(BunmenEditActivity activity, Class<?> type) {
        // Idling first commits pending fragment transactions, so a dialog shown by the previous
        // click is in the list. The first fragment of the class wins, and if none is found the
        // test fails.
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void addText(BunmenEditActivity activity, String text) {
        activity.findViewById(R.id.layout_button_text).performClick();
        View dialog = shownDialog(activity, jp.co.norlarel.mamedroid.fudemameapp.dialog2.TextEditDialog.class).getView();
        ((EditText) dialog.findViewById(R.id.edittext_input_text)).setText(text);
        dialog.findViewById(R.id.textview_texteditdialog_submit).performClick();
        idle();
    }

    private static void drawStroke(BunmenEditActivity activity) {
        activity.findViewById(R.id.layout_button_pen).performClick();
        View dialog = shownDialog(activity, jp.co.norlarel.mamedroid.fudemameapp.dialog2.PenSelectDialog.class).getView();
        // If the dialog offers no pen item, the assertion names what is missing instead of failing
        // later with a null pointer.
        View pen = dialog.findViewById(R.id.layout_pen_item);
        assertNotNull("a pen to pick", pen);
        pen.performClick();
        idle();
        android.view.ViewGroup draw = (android.view.ViewGroup) activity.findViewById(R.id.layout_draw);
        // The drawing surface is taken as the last child of layout_draw, and it must be visible
        // once a pen is picked.
        View signature = draw.getChildAt(draw.getChildCount() - 1);
        assertEquals(View.VISIBLE, signature.getVisibility());
        long t = SystemClock.uptimeMillis();
        // One down, two moves and one up make a stroke through three distinct points: (40,40),
        // (80,60) and (120,90). The reopen test relies on more than two points surviving the save.
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 120, 90, 0));
        // The next button ends the stroke at once (the code waits a second otherwise): zoom in, out.
        activity.findViewById(R.id.image_zoom).performClick();
        activity.findViewById(R.id.image_zoom).performClick();
        idle();
    }

    /**
     * A down and an up 10 ms apart at one point make a tap. Callers tap (3,3), near the page's
     * corner, to clear a selection.
     */
    private static void tap(View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void outputMenu(BunmenEditActivity activity, int item) {
        // Every output action goes through the menu button, then the row with the given id in
        // OutputMenuDialog, then an idle so its effects have run.
        activity.findViewById(R.id.layout_button_menu).performClick();
        View menu = shownDialog(activity, jp.co.norlarel.mamedroid.fudemameapp.dialog2.OutputMenuDialog.class).getView();
        menu.findViewById(item).performClick();
        idle();
    }

    @Test
    public void blankDesignWithTextAndPenIsSavedAndOpenedFromTheSavedList() {
        BunmenEditActivity editor = startBlankDesign();
        addText(editor, "Hello");
        drawStroke(editor);
        BunmenView page = pageOf(editor);
        // The text is object 0 and the stroke object 1. The stroke's kind is only checked to lie
        // between 7 and 11.
        assertEquals(1, page.getObjectAt(0).getKind());
        assertEquals("Hello", page.getObjectAt(0).text);
        assertTrue(page.getObjectAt(1).getKind() >= 7 && page.getObjectAt(1).getKind() <= 11);

        outputMenu(editor, R.id.relativelayout_menu_output_save);
        // The save's confirmation appears as the latest alert dialog, and its exact message is
        // compared.
        assertEquals("再編集可能な形式で保存しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Exactly one history entry is written, and both its path and its name must point at files
        // that exist.
        List<HistoryEntry> saved = HistoryEntry.loadAll(editor);
        assertEquals(1, saved.size());
        assertTrue(new File(saved.get(0).path).exists());
        assertTrue(new File(saved.get(0).name).exists());

        // Back to the top: the discard question, yes.
        outputMenu(editor, R.id.relativelayout_menu_output_top);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the discard finishes the editor and removes its redo file.
        assertTrue(editor.isFinishing());
        assertTrue(!EditorUtils.fileExists(EditorUtils.getRedoFilePath(editor)));

        // The launcher's saved list opens it again with both parts.
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        opening.findViewById(R.id.layout_button_open_save_data).performClick();
        // The saved list is an alert dialog, and row 0 is the only saved design.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list.getListView()).performItemClick(0);
        idle();
        Intent intent = shadowOf(opening).getNextStartedActivity();
        // The reopened editor receives the saved file's path under DesignDataPath.
        assertEquals(saved.get(0).path, intent.getStringExtra("DesignDataPath"));
        BunmenEditActivity reopened = start(intent);
        BunmenView again = pageOf(reopened);
        assertEquals("Hello", again.getObjectAt(0).text);
        // More than two points shows the stroke's points were saved and read back, not just its
        // kind. A null object 2 shows nothing extra was added on load.
        assertTrue(again.getObjectAt(1).points.size() > 2);
        assertNull(again.getObjectAt(2));
        // The data key survives the round trip, and the parts list has one row per object.
        assertEquals(page.getDataKey(), again.getDataKey());
        assertEquals(2, ((LinearLayout) reopened.findViewById(R.id.partslist)).getChildCount());
    }

    /** Dark pixels of the page as the editor draws it. */
    private static int inkOf(View page) {
        // The page is drawn into an ARGB bitmap of its own size. A pixel counts as ink when its
        // red channel is below 128, so the count grows as dark marks are added to a light page.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(bitmap));
        int ink = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                ink += android.graphics.Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return ink;
    }

    @Test
    public void aHorizontalTextInTheMarkerFontIsMeasuredShownAndListed() {
        BunmenEditActivity editor = startBlankDesign();
        // The empty page's count is the baseline that the drawn text must exceed.
        int blank = inkOf(pageOf(editor));
        editor.findViewById(R.id.layout_button_text).performClick();
        // The second font of the list, horizontal (a new text's direction).
        View dialog = shownDialog(editor, jp.co.norlarel.mamedroid.fudemameapp.dialog2.TextEditDialog.class).getView();
        dialog.findViewById(R.id.imageview_texteditdialog_font).performClick();
        // performItemClick(1) picks the second entry of the font list.
        shadowOf((android.widget.ListView) dialog.findViewById(R.id.listview_texteditdialog_fontlist)).performItemClick(1);
        ((EditText) dialog.findViewById(R.id.edittext_input_text)).setText("謹賀新年");
        dialog.findViewById(R.id.textview_texteditdialog_submit).performClick();
        idle();
        Element text = pageOf(editor).getObjectAt(0);
        assertEquals("MarkertaiEG4-Extra-SJIS", text.fontFamily);
        assertEquals("h", text.direction);
        // Four characters laid out horizontally give a box more than three times as wide as it is
        // tall. A zero height would mean the text was never measured.
        assertTrue(text.width > 3 * text.height && text.height > 0);
        assertEquals(1, ((LinearLayout) editor.findViewById(R.id.partslist)).getChildCount());
        // Tapping the corner clears the selection before the page is drawn, so the count is taken
        // with nothing selected.
        tap(pageOf(editor), 3, 3);
        assertTrue(inkOf(pageOf(editor)) > blank);
    }

    @Test
    public void undoRemovesTheLastChangeAndRedoBringsItBack() {
        BunmenEditActivity editor = startBlankDesign();
        addText(editor, "One");
        // The tap clears the selection before the second text is added. The next assertion checks
        // that nothing stays selected.
        tap(pageOf(editor), 3, 3);
        assertNull(pageOf(editor).getSelectObject());
        addText(editor, "Two");
        BunmenView page = pageOf(editor);
        assertEquals("Two", page.getObjectAt(1).text);

        // The same image_undo_redo button undoes here and redoes on the second press below. After
        // the undo only "One" remains and the parts list has one row.
        editor.findViewById(R.id.image_undo_redo).performClick();
        page = pageOf(editor);
        assertEquals("One", page.getObjectAt(0).text);
        assertNull(page.getObjectAt(1));
        assertEquals(1, ((LinearLayout) editor.findViewById(R.id.partslist)).getChildCount());

        editor.findViewById(R.id.image_undo_redo).performClick();
        assertEquals("Two", pageOf(editor).getObjectAt(1).text);
    }

    @Test
    public void saveImageWritesAPictureOfThePage() {
        BunmenEditActivity editor = startBlankDesign();
        addText(editor, "Picture");
        outputMenu(editor, R.id.relativelayout_menu_output_save_image);
        assertEquals("画像形式で保存しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The first picture written is expected in item 1's stream. It must decode to a bitmap of
        // the page's 1000 x 1480 size.
        byte[] jpeg = gallery.get(1L).toByteArray();
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(picture);
        assertEquals(1000, picture.getWidth());
        assertEquals(1480, picture.getHeight());
    }

    @Test
    public void mailSharesThePictureThroughASendIntent() {
        // A mail activity accepting ACTION_SEND for any type is registered so the share intent has
        // a match. addDataType throws only for a malformed type, which is turned into a test
        // failure.
        ComponentName mailer = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailer, filter);

        BunmenEditActivity editor = startBlankDesign();
        addText(editor, "Share");
        outputMenu(editor, R.id.relativelayout_menu_output_net_mail);
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's id is parsed from the URI and looked up in the captured gallery. A
        // non-empty stream shows the shared picture was written there; an id outside 1 to 3 finds
        // no stream.
        assertTrue(gallery.get(ContentUris.parseId(picture)).size() > 0);
    }

    @Test
    public void aBlankPageHasThePortraitPageSize() {
        BunmenEditActivity editor = startBlankDesign();
        // A blank page is portrait, 1000 wide and 1480 high, the same size as the saved image.
        assertEquals(1000, editor.getPageSize(0).dx);
        assertEquals(1480, editor.getPageSize(0).dy);
    }

    @Test
    public void anUnreadableDesignFileLeavesThePageAsItIs() {
        // The view is built directly, without an activity, and given one object before loading.
        BunmenView page = new BunmenView(RuntimeEnvironment.getApplication());
        Element text = new Element();
        text.setKind(1);
        page.addObject(text, false);
        // Loading a file that does not exist returns null and leaves the object already on the
        // page in place.
        assertNull(page.loadFromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.fma").getPath()));
        assertEquals(text, page.getObjectAt(0));
    }
}
