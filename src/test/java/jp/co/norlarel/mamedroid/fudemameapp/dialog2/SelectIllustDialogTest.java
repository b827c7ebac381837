package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.ContentRepository;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import standin.content.ContentServer;

/**
 * Job 7's dialogs: year → CategoryDialog → SelectIllustDialog; the picked illustration is
 * downloaded by a listener that stands in for the editor and does what its onTextEntered does.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectIllustDialogTest {

    private FragmentActivity activity;
    private final EditorStandIn editor = new EditorStandIn();

    /** The editor's download of a picked illustration (BunmenEditActivity.onTextEntered). */
    class EditorStandIn implements EditorListener {
        String picked;
        int year;
        String downloaded;

        @Override
        public void onTextEntered(String contentId, String imagePath, int year) {
            this.picked = contentId;
            this.year = year;
            ContentRepository repository = new ContentRepository(activity);
            repository.setDownloadCallback(new ContentRepository.DownloadCallback() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onProgress(int progress, int all) {
                }

                @Override
                public void onFinished(String path) {
                    downloaded = path;
                }
            });
            repository.setYear(year);
            repository.loadContent(contentId, imagePath);
        }

        public void onShare() { }
        public void onRedo() { }
        public void onEditStart() { }
        public void onUndo() { }
        public void onReset() { }
        public void onClose() { }
        public void onPrint() { }
        public void onPageChanged(ViewSettings settings, boolean changed) { }
        public void onLoadingChanged(boolean toFrame) { }
        public void setEditable(boolean toFrame) { }
        public void onSave() { }
        public void onDocumentLoaded(Element element) { }
        public void onDocumentSaved(Element element) { }
    }

    @Before
    public void host() {
        ContentServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T dialog(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The illustration menu's first step: year 2022, then its categories, loaded. */
    ListView openCategories() throws Exception {
        IllustCategoryDialog years = new IllustCategoryDialog();
        years.setListener(editor);
        years.show(activity.getSupportFragmentManager(), "");
        tapRow((ListView) dialog(IllustCategoryDialog.class).getView().findViewById(R.id.listview_illust_category), 0);
        final ListView categories = dialog(CategoryDialog.class).getView().findViewById(R.id.listview_illust_category);
        waitUntil(() -> categories.getAdapter() != null);
        return categories;
    }

    @Test
    public void pickedIllustrationIsDownloaded() throws Exception {
        ListView categories = openCategories();
        tapRow(categories, 0);
        final SelectIllustDialog select = dialog(SelectIllustDialog.class);
        final TextView page = select.getView().findViewById(R.id.textview_dialog_select_illust_page);
        waitUntil(() -> "1/2".equals(page.getText().toString())
                && select.getView().findViewById(R.id.layout_page_select_illust_1) != null);

        // Ten illustrations are two pages of nine: "next" stops at the second.
        select.getView().findViewById(R.id.imageview_dialog_select_illust_next).performClick();
        select.getView().findViewById(R.id.imageview_dialog_select_illust_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", page.getText().toString());
        select.getView().findViewById(R.id.imageview_dialog_select_illust_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", page.getText().toString());

        select.getView().findViewById(R.id.layout_page_select_illust_1).performClick();
        waitUntil(() -> editor.downloaded != null);
        assertEquals("i2022_01", editor.picked);
        assertEquals(2022, editor.year);
        Bitmap bitmap = BitmapFactory.decodeFile(editor.downloaded);
        assertEquals(128, bitmap.getWidth());
        assertTrue(ContentServer.start().requests().contains("illusts/i2022_01.png"));
        assertNull(dialog(SelectIllustDialog.class));
    }

    @Test
    public void lockedCategoryShowsItsLockAndThePurchasePrompt() throws Exception {
        ListView categories = openCategories();
        View locked = categories.getAdapter().getView(1, null, categories);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.imageview_lock_category).getVisibility());
        assertEquals(View.GONE, categories.getAdapter().getView(0, null, categories)
                .findViewById(R.id.imageview_lock_category).getVisibility());

        tapRow(categories, 1);
        final SelectIllustDialog select = dialog(SelectIllustDialog.class);
        final TextView page = select.getView().findViewById(R.id.textview_dialog_select_illust_page);
        waitUntil(() -> "1/1".equals(page.getText().toString())
                && select.getView().findViewById(R.id.layout_page_select_illust_1) != null);
        assertEquals(View.VISIBLE, select.getView().findViewById(R.id.imageview_page_select_illust_lock_1).getVisibility());

        select.getView().findViewById(R.id.layout_page_select_illust_1).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有料コンテンツ\n購入ページを表示しますか？",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertNull(editor.picked);
    }
}
