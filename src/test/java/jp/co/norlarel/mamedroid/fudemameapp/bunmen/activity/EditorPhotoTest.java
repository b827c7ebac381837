/*
 * Covers the editor's photo paths under Robolectric: a gallery pick into a template's photo frame
 * and as a new part, the frame camera fed one synthetic preview frame, its cancel button, and the
 * sender block built from a stored profile. Each path starts an activity for result with its own
 * request code, which the test checks. The test then answers by hand through receiveResult and
 * inspects the page's objects, the saved photo file and pixels of the drawn window. tapFrame and
 * assertShownInClip turn the frame constants into view pixels using the page's width over 1000.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.NewDesignFromTemplateTest;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.SenderActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.BunmenView;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.IllustMenuDialog;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.standin.glyph.GlyphEngine;

/**
 * In the editor: a gallery photo into a template's photo frame and as a new part, the
 * frame camera, the sender block.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPhotoTest {

    /** The photo frame's clip in the content server's template d2022_03, in design units of the 1000 x 1480 page. */
    private static final int FRAME_LEFT = 150, FRAME_TOP = 700, FRAME_WIDTH = 500, FRAME_HEIGHT = 400;

    @Before
    public void setUp() {
        // Reading the gallery, writing photos and opening the camera each need their permission
        // granted before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher: create design, 2022, シンプル, the stand-in's template with the photo frame. */
    private static BunmenEditActivity templateWithFrame() throws Exception {
        // The category list comes from NewDesignFromTemplateTest. Row 0 is tapped, then the test
        // waits until the grid shows its three templates.
        AppCompatActivity top = NewDesignFromTemplateTest.openCategories();
        NewDesignFromTemplateTest.tapRow(top, R.id.listview_category_items, 0);
        NewDesignFromTemplateTest.waitUntil(() -> NewDesignFromTemplateTest.grid(top).getChildCount() == 3);
        AdapterView<?> grid = NewDesignFromTemplateTest.grid(top);
        // The third cell, position 2, is the template with the photo frame.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // A one-element array carries the started intent out of the lambda, which can only capture
        // effectively final locals. waitUntil polls until the launcher has started the editor.
        Intent[] started = new Intent[1];
        NewDesignFromTemplateTest.waitUntil(() -> (started[0] = shadowOf(top).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    private static BunmenEditActivity start(Intent intent) {
        BunmenEditActivity editor = Robolectric.buildActivity(BunmenEditActivity.class, intent).setup().get();
        editor.onWindowFocusChanged(true);
        idle();
        return editor;
    }

    private static BunmenView pageOf(BunmenEditActivity editor) {
        return (BunmenView) ((LinearLayout) editor.findViewById(R.id.layout_bunmen)).getChildAt(0);
    }

    /**
     * Scans objects from index 0 until getObjectAt returns null and returns the first of kind 4. A
     * template without one fails the test.
     */
    private static Element frameOf(BunmenView page) {
        for (int i = 0; page.getObjectAt(i) != null; i++) {
            if (page.getObjectAt(i).getKind() == 4) {
                return page.getObjectAt(i);
            }
        }
        throw new AssertionError("no photo frame");
    }

    /** Taps the middle of the template's photo frame on the page. */
    private static void tapFrame(BunmenEditActivity editor) {
        BunmenView page = pageOf(editor);
        // Design units become view pixels through the page's width over 1000. The frame's middle
        // is (400, 900) in design units, so a 500-pixel-wide page is tapped at (200, 450).
        float scale = page.getWidth() / 1000.0f;
        int x = (int) ((FRAME_LEFT + FRAME_WIDTH / 2) * scale);
        int y = (int) ((FRAME_TOP + FRAME_HEIGHT / 2) * scale);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The editor's window as drawn shows the frame's photo (black at its left) inside the clip, not below it. */
    private static void assertShownInClip(BunmenEditActivity editor) {
        View window = editor.getWindow().getDecorView();
        // The whole decor view is drawn, so anything around the page or over it shows in the shot
        // too.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        BunmenView page = pageOf(editor);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float scale = page.getWidth() / 1000.0f;
        // Both probes sit 10 units in from the frame's left edge. (160, 710) inside the clip must
        // be dark, with red below 50. (160, 1130), 30 units below the clip's bottom, must be
        // light, with red above 100, so the photo is cut at the clip.
        int x = at[0] + (int) ((FRAME_LEFT + 10) * scale);
        assertTrue(Color.red(shot.getPixel(x, at[1] + (int) ((FRAME_TOP + 10) * scale))) < 50);
        assertTrue(Color.red(shot.getPixel(x, at[1] + (int) ((FRAME_TOP + FRAME_HEIGHT + 30) * scale))) > 100);
    }

    /** Picks the row of the illustration/photo menu that shows the given text. */
    private static void pickMenu(BunmenEditActivity editor, int textId) {
        idle();
        IllustMenuDialog menu = null;
        // The loop keeps the last IllustMenuDialog in the fragment list, so the newest menu is
        // used if an older one is still listed.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IllustMenuDialog) {
                menu = (IllustMenuDialog) fragment;
            }
        }
        assertNotNull("the photo menu", menu);
        ListView list = menu.getView().findViewById(R.id.listview_illust_menu);
        String text = editor.getString(textId);
        // Rows are matched by the adapter's item equalling the string resource's text. The click
        // passes a freshly built row view to performItemClick.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in the menu");
    }

    /** A picture of the gallery (MediaStore); Robolectric's gallery hands back 100 x 100 pixels. */
    private static Uri galleryPicture(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static void answerPicker(BunmenEditActivity editor, int requestCode, Uri picked) {
        // The pick is taken from the queue of activities started for result, so it must be the
        // next one. The answer is RESULT_OK with the picked URI as data.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    @Test
    public void aGalleryPhotoFillsTheTappedFrameAndAnotherBecomesANewPart() throws Exception {
        BunmenEditActivity editor = templateWithFrame();
        BunmenView page = pageOf(editor);
        Element frame = frameOf(page);
        // An empty src marks the frame as holding no photo yet.
        assertEquals("", frame.src);

        // Tapping the empty frame opens the menu for it; the photo goes in with request 1001.
        tapFrame(editor);
        pickMenu(editor, R.string.illust_menu_item_picture);
        // peek leaves the request queued so answerPicker can take it.
        assertEquals(1001, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        answerPicker(editor, 1001, galleryPicture(1));

        // 100 x 100 into 500 x 400: scaled by 5 to cover the frame, centred down it.
        assertTrue(frame.src.startsWith(EditorUtils.getPhotoDir(editor)));
        // The stored copy keeps the picture's own 100 pixels; only the frame's box is scaled.
        assertEquals(100, BitmapFactory.decodeFile(frame.src).getWidth());
        // Cover scaling takes the larger ratio, max(500/100, 400/100) = 5, giving 500 x 500. left
        // stays 150, and the 100 extra units of height are split evenly, so top is 700 - 50 = 650.
        assertEquals(500, frame.width);
        assertEquals(500, frame.height);
        assertEquals(FRAME_LEFT, frame.left);
        assertEquals(FRAME_TOP - 50, frame.top);
        assertShownInClip(editor);

        // The menu's photo (the illustration button) adds a new image part instead (request 1000).
        int parts = ((LinearLayout) editor.findViewById(R.id.partslist)).getChildCount();
        editor.findViewById(R.id.layout_button_illust).performClick();
        pickMenu(editor, R.string.illust_menu_item_picture);
        assertEquals(1000, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        answerPicker(editor, 1000, galleryPicture(2));

        Element added = null;
        // The added part is the last object on the page, found by scanning to the first null.
        for (int i = 0; page.getObjectAt(i) != null; i++) {
            added = page.getObjectAt(i);
        }
        assertEquals(5, added.getKind());
        assertTrue(added.src.startsWith(EditorUtils.getPhotoDir(editor)));
        assertEquals(parts + 1, ((LinearLayout) editor.findViewById(R.id.partslist)).getChildCount());
        // The frame's box is unchanged by the new part.
        assertEquals(FRAME_TOP - 50, frame.top);
    }

    /** One NV21 preview frame: the camera's upper half white, its lower half black. */
    private static byte[] previewFrame(int width, int height) {
        // NV21 holds a full-size luma plane followed by interleaved chroma, width * height * 3 / 2
        // bytes in all: 460800 for 640 x 480.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            // Rows above the middle get luma 235 and the rest get 16, video-range white and black.
            // For 480 rows, rows 0 to 239 are white.
            Arrays.fill(data, y * width, (y + 1) * width, (byte) (y < height / 2 ? 235 : 16));
        }
        // 128 in every chroma byte means no colour, so the frame holds only grey levels.
        Arrays.fill(data, width * height, data.length, (byte) 128);
        return data;
    }

    private static FrameCameraActivity takePicture(Intent cameraIntent) {
        FrameCameraActivity camera = Robolectric.buildActivity(FrameCameraActivity.class, cameraIntent).setup().get();
        SurfaceView preview = camera.findViewById(R.id.surfaceview_camera_preview);
        // The fake holder's callbacks are fired by hand so the activity sees its surface created
        // and starts the preview, which the next line checks.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(camera.camera).isPreviewing());
        idle(); // the camera screen lays out once and lets the main looper go idle
        // The shutter is pressed before the single preview frame is delivered. The activity is
        // expected to finish with a result from that one frame.
        camera.findViewById(R.id.button_camera_shutter).performClick();
        shadowOf(camera.camera).invokePreviewCallback(previewFrame(640, 480));
        return camera;
    }

    @Test
    public void theFrameCameraReturnsASavedPhotoThatFillsTheFrame() throws Exception {
        BunmenEditActivity editor = templateWithFrame();
        BunmenView page = pageOf(editor);
        Element frame = frameOf(page);

        tapFrame(editor);
        pickMenu(editor, R.string.illust_menu_item_camera);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        assertEquals(FrameCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The clip width extra carries the frame's 500 design units to the camera screen.
        assertEquals(FRAME_WIDTH, started.intent.getIntExtra("camera_clip_width", 0));

        FrameCameraActivity camera = takePicture(started.intent);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        String path = result.getStringExtra("camera_savefile_path");
        // The result names the page object the photo is for; here it must be the tapped frame.
        assertEquals(frame, page.getObjectAt(result.getIntExtra("camera_photo_object_index", -1)));

        // The 640 x 480 picture, turned upright for the portrait screen and cut to the card's shape.
        Bitmap photo = BitmapFactory.decodeFile(path);
        // The 640 x 480 frame turned upright is 480 x 640. Cutting it to the card's 1000:1480
        // shape keeps the height and gives 640 * 1000 / 1480 = 432.4, so 432 columns.
        assertEquals(432, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // After the turn, the frame's white upper half lies on the right: at mid height, x 400 is
        // white and x 30 is black.
        assertTrue(Color.red(photo.getPixel(400, 320)) > 200);
        assertTrue(Color.red(photo.getPixel(30, 320)) < 50);

        // The camera's own result intent is handed back to the editor under the original request.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        // The frame had no picture of its own: the photo covers the whole card under the frame.
        assertEquals(path, frame.src);
        assertEquals(0, frame.left);
        assertEquals(0, frame.top);
        assertEquals(1000, frame.width);
        assertEquals(1480, frame.height);
        assertShownInClip(editor);
    }

    @Test
    public void theMenuCameraAddsItsPhotoAsANewPart() throws Exception {
        // A plain intent with no extras starts an empty editor, so the added photo becomes object
        // 0.
        BunmenEditActivity editor = start(new Intent(RuntimeEnvironment.getApplication(), BunmenEditActivity.class));
        editor.findViewById(R.id.layout_button_illust).performClick();
        pickMenu(editor, R.string.illust_menu_item_camera);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);

        FrameCameraActivity camera = takePicture(started.intent);
        Intent result = shadowOf(camera).getResultIntent();
        // Started from the illustration button rather than a frame, the camera's result carries
        // object index -1, and the editor adds the photo as a new part.
        assertEquals(-1, result.getIntExtra("camera_photo_object_index", 0));
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        Element added = pageOf(editor).getObjectAt(0);
        assertEquals(result.getStringExtra("camera_savefile_path"), added.src);
    }

    @Test
    public void cancellingTheFrameCameraSavesNothing() {
        // The landscape camera screen is started directly with KEY_DIRECTION 0 and without firing
        // surface callbacks, so no preview runs before cancel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameCameraLandActivity.class);
        intent.putExtra("KEY_DIRECTION", 0);
        FrameCameraActivity camera = Robolectric.buildActivity(FrameCameraLandActivity.class, intent).setup().get();
        camera.findViewById(R.id.button_camera_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        // listFiles returns null when the photo directory does not exist. Either that or the
        // absence of any camera_ file means nothing was saved.
        File[] photos = new File(EditorUtils.getPhotoDir(camera)).listFiles();
        assertTrue(photos == null || Arrays.stream(photos).noneMatch(f -> f.getName().startsWith("camera_")));
    }

    @Test
    public void theSenderBlockShowsTheChosenProfilesNameAndAddress() throws Exception {
        // A profile with one home address and no joint names is stored before the editor starts,
        // so the profile list has a row 0.
        AppContacts profile = new AppContacts();
        profile.setLastname("鈴木");
        profile.setFirstname("一郎");
        Addresses home = new Addresses();
        home.setKindof("home");
        home.setZipcode("4600001");
        home.setRegion("愛知県");
        home.setCity("名古屋市中区");
        home.setStreet("三の丸3-1-1");
        profile.mAddresses = new ArrayList<>(Arrays.asList(home));
        profile.mJointNames = new ArrayList<>();
        profile.insert(RuntimeEnvironment.getApplication(), true);

        // The launcher's blank-design button starts the editor.
        OpeningActivity top = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        top.findViewById(R.id.layout_button_create_blank).performClick();
        Intent blank = shadowOf(top).getNextStartedActivity();
        assertEquals(BunmenEditActivity.class.getName(), blank.getComponent().getClassName());
        BunmenEditActivity editor = start(blank);
        editor.findViewById(R.id.layout_button_illust).performClick();
        pickMenu(editor, R.string.illust_menu_item_sender);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1004, started.requestCode);
        assertEquals(SenderActivity.class.getName(), started.intent.getComponent().getClassName());

        // The profile list: check the profile; the screen closes with OK.
        SenderActivity senders = Robolectric.buildActivity(SenderActivity.class, started.intent).setup().get();
        ListView list = senders.findViewById(R.id.list_view);
        // Row 0 is built through the adapter and its checkbox ticked directly.
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.check_box_profile)).setChecked(true);
        // Looper time is advanced 400 ms so work posted with a delay after the check can run. The
        // screen must be finishing by then.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(senders.isFinishing());
        // The profile screen's result code and intent are forwarded to the editor as its result
        // for request 1004.
        shadowOf(editor).receiveResult(started.intent, shadowOf(senders).getResultCode(), shadowOf(senders).getResultIntent());

        // Vertical (the first choice), OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        BunmenView page = pageOf(editor);
        Element block = page.getObjectAt(0);
        // The block is the page's only object, of kind 23, laid out vertically.
        assertEquals(23, block.getKind());
        assertEquals("v", block.direction);

        // The recorded text is cleared first, so drawnText holds only what this render draws.
        GlyphEngine.clearDrawnText();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.renderTo(new Canvas(bitmap));
        String drawn = GlyphEngine.drawnText();
        // The name and the address, character by character (the columns break them where they fit).
        for (char ch : "鈴木一郎愛知県名古屋市中区三の丸".toCharArray()) {
            assertTrue(ch + " in " + drawn, drawn.indexOf(ch) >= 0);
        }
    }
}
