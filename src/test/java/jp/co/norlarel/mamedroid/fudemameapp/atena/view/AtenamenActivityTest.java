/*
 * Robolectric tests for AtenamenActivity's address-side preview. Before each test, setUp builds
 * two unsaved recipients and gives a third contact to the application as the sender; the first
 * recipient carries a joint name. A test either inserts the recipients and opens the preview
 * through the address book, or hands them to the application with setContactList and builds the
 * activity directly. Page contents are checked with drawnText, which renders the current page and
 * reads back the characters the glyph engine recorded. currentPage reaches that page through the
 * pager's current fragment.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.AddressPagerAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.JointNames;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AtenaPaperFragment;
import jp.co.norlarel.standin.glyph.GlyphEngine;

/**
 * The address-side preview, as ContactListActivity's "next" opens it: the checked contacts
 * and the sender are held by the application. The first test checks them in the address book.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtenamenActivityTest {

    /**
     * The Robolectric application cast to FudemameApp, reassigned by setUp before every test.
     */
    private FudemameApp app;
    /**
     * Recipients rebuilt by setUp for every test; they reach the database only when a test calls
     * insert on them.
     */
    private AppContacts first, second;

    /**
     * Builds an unsaved contact with one address, whose region holds the whole address text. The
     * joint-name list starts empty and mutable so a caller can add to it, as setUp does for the
     * first contact.
     */
    private static AppContacts contact(String last, String first, String zip, String address) {
        AppContacts contact = new AppContacts();
        contact.setLastname(last);
        contact.setFirstname(first);
        Addresses home = new Addresses();
        home.setZipcode(zip);
        home.setRegion(address);
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that can still
        // grow.
        contact.mAddresses = new ArrayList<>(Arrays.asList(home));
        contact.mJointNames = new ArrayList<>();
        return contact;
    }

    @Before
    public void setUp() throws Exception {
        app = (FudemameApp) org.robolectric.RuntimeEnvironment.getApplication();
        // Runs before any contact is built or inserted, so a test sees only the rows it adds
        // itself.
        AddressBookTest.freshDatabase();
        first = contact("山田", "太郎", "100-0005", "東京都千代田区丸の内1-2-3 丸ビル5F");
        JointNames joint = new JointNames();
        joint.setFirstname("花子");
        first.mJointNames.add(joint);
        second = contact("佐藤", "次郎", "231-0023", "神奈川県横浜市中区山下町10番地");
        // The sender is set on the application and never inserted; every page below is expected to
        // show its name and zip digits.
        app.setSenderContact(contact("鈴木", "一郎", "460-0001", "愛知県名古屋市中区三の丸3-1-1"));
    }

    /**
     * Walks from the view_pager to its AddressPagerAdapter's current fragment and then to that
     * fragment's AddressView. The method is package-visible so other tests in this package can
     * inspect the shown page.
     */
    static AddressView currentPage(AtenamenActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        AtenaPaperFragment fragment = (AtenaPaperFragment) ((AddressPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return fragment.getAtenaView();
    }

    /** Draws the page on screen and gives the characters the glyph library was asked to draw. */
    private static String drawnText(AddressView view) {
        // Cleared first so that the returned text holds only what this one draw produced.
        GlyphEngine.clearDrawnText();
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return GlyphEngine.drawnText();
    }

    @Test
    public void twoContactsCheckedInTheAddressBookGiveTwoPagesWithTheirNamesCodesAndTheSender() throws Exception {
        // Inserted as 山田 and then 佐藤, yet page 1 is expected to show 佐藤, so page order cannot come
        // from insertion order.
        first.insert(app);
        second.insert(app);
        AtenamenActivity activity = AddressBookTest.openPreviewFromLauncher("山田 太郎", "佐藤 次郎");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Two checked contacts give two pages, and the counter starts on the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1 / 2 ページ", ((TextView) activity.findViewById(R.id.text_view_page)).getText().toString());

        // The pages follow the address book's order.
        String page1 = drawnText(currentPage(activity));
        // The zip is stored as "231-0023", but the drawn text is expected to contain only the
        // digits "2310023".
        for (String text : new String[]{"佐藤", "次郎", "2310023", "山下町", "鈴木", "一郎", "4600001", "名古屋"}) {
            assertTrue(text + " in " + page1, page1.contains(text));
        }

        activity.findViewById(R.id.next_count).performClick();
        // Advances the main looper's clock by 700 ms so delayed work from the click runs before
        // the page label is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("2 / 2 ページ", ((TextView) activity.findViewById(R.id.text_view_page)).getText().toString());
        String page2 = drawnText(currentPage(activity));
        // 花子 is the joint name added in setUp, and it is drawn on the first contact's page.
        for (String text : new String[]{"山田", "太郎", "花子", "1000005", "丸の内", "鈴木", "4600001"}) {
            assertTrue(text + " in " + page2, page2.contains(text));
        }
        // Confirms the pager moved: the other recipient's surname must be absent from page 2.
        assertFalse(page2.contains("佐藤"));
    }

    @Test
    public void paperAndFontChoicesPersist() {
        // Hands the recipients to the application directly, without going through the database.
        app.setContactList(new ArrayList<>(Arrays.asList(first, second)));
        ActivityController<AtenamenActivity> controller = Robolectric.buildActivity(AtenamenActivity.class).setup();
        AtenamenActivity activity = controller.get();

        activity.findViewById(R.id.image_view_rotate).performClick();
        // The rotate button opens the paper chooser; the dialog is taken as the latest one shown.
        AlertDialog paperDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView papers = paperDialog.getListView();
        // Selects position 3 (also passed as the id), and the positive button then commits the
        // choice.
        papers.performItemClick(papers.getChildAt(3), 3, 3);
        paperDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After paper 3 is chosen, the shown page reports fontVertical as false.
        assertFalse(currentPage(activity).fontVertical);

        activity.findViewById(R.id.image_view_font).performClick();
        AlertDialog fontDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The font list sits inside a FontChoiceView rather than being the dialog's own list, so
        // it is found by walking the decor view.
        ListView fonts = findList(fontDialog.getWindow().getDecorView());
        fonts.performItemClick(fonts.getChildAt(2), 2, 2);
        fontDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first activity is fully destroyed, so the reopened one can only get the indices from
        // state that outlives it.
        controller.pause().stop().destroy();

        AtenamenActivity reopened = Robolectric.buildActivity(AtenamenActivity.class).setup().get();
        assertEquals(3, reopened.getPaperIndex());
        assertEquals(2, reopened.getFontIndex());
        assertFalse(currentPage(reopened).fontVertical);
    }

    /**
     * Depth-first search that returns child 0 of the first FontChoiceView found, or null when
     * there is none. The cast assumes that child is the ListView.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof FontChoiceView) return (ListView) ((FontChoiceView) view).getChildAt(0);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void saveImageWritesAPictureOfThePage() {
        app.setContactList(new ArrayList<>(Arrays.asList(first, second)));
        // Grants the storage permission so the save path is not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AtenamenActivity activity = Robolectric.buildActivity(AtenamenActivity.class).setup().get();
        // the gallery's first new image
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Captures the bytes the app writes to the gallery entry with id 1.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);

        activity.onRedo(); // the output menu's "save image"

        // decodeByteArray returns null when the bytes are not a decodable image, which the
        // assertNotNull below then catches.
        Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertNotNull(picture);
        assertEquals(640, picture.getWidth());
        assertEquals(948, picture.getHeight());
        int dark = 0;
        // Samples every second pixel in both directions, a quarter of the image. A pixel counts as
        // dark when its red channel is below 100, and more than 200 dark samples means text was
        // drawn.
        for (int y = 0; y < picture.getHeight(); y += 2) {
            for (int x = 0; x < picture.getWidth(); x += 2) {
                if (Color.red(picture.getPixel(x, y)) < 100) dark++;
            }
        }
        assertTrue("text drawn: " + dark, dark > 200);
        // the preview is back on screen afterwards
        AddressView page = currentPage(activity);
        // Page x 1000 mapping inside the view's width shows the preview is laid out and mapping
        // coordinates again after the save.
        assertTrue(page.pageToViewX(1000) > 0 && page.pageToViewX(1000) < page.getWidth());
    }
}
