/*
 * Drives the settings screen under Robolectric by opening it from the launcher, clicking rows by
 * view id and draining the main looper after each click, so fragment changes have settled before
 * the assertions run. The tests check which rows each edition shows and where the rows lead. They
 * check that the notices list loads from a local notice server and that tapping a notice opens its
 * page. They also check that the push checkbox is written to the default shared preferences and
 * that the notice adapter rebinds a recycled row to its new item.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.CloudSteps;
import standin.notice.NoticeServer;

/** Settings from the launcher: its items, the notices list and a notice, the push setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** The launcher's top screen with the settings opened from its settings button. */
    static AppCompatActivity openSettings() {
        // Each test calls this once and starts its checks from the settings screen it returns.
        return CloudSteps.settingsFromLauncher();
    }

    /**
     * Fragment commits and other work started by a click are posted to the main looper, so idling
     * it lets the caller assert on the resulting screen right away.
     */
    static void click(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment in the activity's content container, or null when none is attached; the
     * first test uses null to detect the return to the top menu.
     */
    static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void launcherOpensSettingsWithItsItems() {
        AppCompatActivity activity = openSettings();
        assertTrue(shown(activity) instanceof SettingFragment);
        for (int id : new int[] {R.id.layout_login, R.id.layout_regist, R.id.layout_notification_settings,
                R.id.layout_option_settings, R.id.layout_push_notification, R.id.layout_help_app_settings,
                R.id.layout_info_app_settings, R.id.layout_update_settings, R.id.layout_license_setting,
                R.id.layout_terms_app_settings}) {
            // isShown also fails when any parent is hidden, so a row inside a hidden section
            // counts as absent.
            assertTrue(activity.findViewById(id).isShown());
        }
        // Plain build: no premium-only or carrier rows, not logged in.
        assertFalse(activity.findViewById(R.id.layout_contact).isShown());
        assertFalse(activity.findViewById(R.id.layout_privacy_policy).isShown());
        assertFalse(activity.findViewById(R.id.layout_logged_in).isShown());
        // The label is compared as one whole string, so a change to its prefix or to the build's
        // version name breaks this check.
        assertEquals("バージョン 1.0", ((TextView) activity.findViewById(R.id.text_view_version_setting)).getText().toString());

        // The license row opens the license page built from the license strings.
        click(activity, R.id.layout_license_setting);
        assertTrue(shown(activity) instanceof InformationDetailFragment);
        assertEquals("ライセンス", ((TextView) activity.findViewById(R.id.text_view_name_screen)).getText().toString());

        // Back returns to the settings, and the settings' back to the top menu.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // popBackStackImmediate runs synchronously and needs no looper idle, so the settings
        // screen is current again before its back arrow is clicked.
        click(activity, R.id.image_view_back);
        assertEquals(null, shown(activity));
        assertTrue(activity.findViewById(R.id.layout_button_create_design).isShown());
    }

    @Test
    public void oemEditionShowsItsOwnSettings() {
        // Set before openSettings and cleared in finally, so a failed assertion here does not
        // leave the OEM edition on for later tests in the same JVM.
        System.setProperty("fudeandroid.oem", "true");
        try {
            AppCompatActivity activity = openSettings();
            for (int id : new int[] {R.id.layout_help_app_settings_canon, R.id.layout_license_setting_canon,
                    R.id.layout_privacy_policy_app_settings_canon, R.id.layout_terms_app_settings_canon,
                    R.id.layout_output_to_csv_file_app_settings_canon}) {
                assertTrue(activity.findViewById(id).isShown());
            }
            // Null rather than hidden: the plain login row is not in the view tree at all in this
            // edition.
            assertEquals(null, activity.findViewById(R.id.layout_login));
            click(activity, R.id.layout_terms_app_settings_canon);
            assertEquals("利用規約", ((TextView) activity.findViewById(R.id.text_view_name_screen)).getText().toString());
        } finally {
            System.clearProperty("fudeandroid.oem");
        }
    }

    @Test
    public void noticesListShowsTheServersNoticesAndATapOpensOne() throws Exception {
        NoticeServer notices = NoticeServer.start();
        // Clearing first makes the list hold exactly the three notices added below, which the
        // count of 3 relies on.
        notices.clear();
        notices.add("年賀状の受付を開始しました", "http://127.0.0.1/notice/1.html", "2022-11-01T09:00:00.000000Z");
        notices.add("メンテナンスのお知らせ", "http://127.0.0.1/notice/2.html", "2022-12-20T18:30:00.000000Z");
        notices.add("リンクのないお知らせ", "", "2022-12-24T10:00:00.000000Z");

        AppCompatActivity activity = openSettings();
        click(activity, R.id.layout_notification_settings);
        assertTrue(shown(activity) instanceof InformationListFragment);

        ListView list = activity.findViewById(R.id.listview_informationlist_items);
        // The list fills asynchronously, so this waits up to 100 rounds of 50 ms, five seconds in
        // all, idling the looper each round so a result posted back to the main thread gets
        // delivered.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the list was loaded", list.getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_informationlist_progressbar).getVisibility());
        // A ListView creates row views only during layout; without this measure and layout,
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getCount());
        // A notice without a link opens nothing.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof InformationListFragment);
        View row = list.getChildAt(1);
        assertEquals("メンテナンスのお知らせ", ((TextView) row.findViewById(R.id.textview_information_title)).getText().toString());
        // The row shows the notice's timestamp reformatted as a date without the time.
        assertEquals("2022年12月20日", ((TextView) row.findViewById(R.id.textview_information_date)).getText().toString());

        list.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof InformationDetailFragment);
        assertEquals("メンテナンスのお知らせ", ((TextView) activity.findViewById(R.id.text_view_name_screen)).getText().toString());
        WebView page = activity.findViewById(R.id.webview_information);
        // The shadow records the last URL given to the WebView, which shows the detail page loaded
        // the tapped notice's link.
        assertEquals("http://127.0.0.1/notice/2.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pushSwitchStoresItsPreference() {
        AppCompatActivity activity = openSettings();
        click(activity, R.id.layout_push_notification);
        CheckBox box = activity.findViewById(R.id.check_push_notification);
        assertFalse(box.isChecked());
        box.performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The default of false makes a missing key fail this check; the later check uses true for
        // the same reason.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_show_push_notification", false));

        // Shown again, the switch reads the stored value; switched off, it stores false.
        click(activity, R.id.layout_push_notification);
        box = activity.findViewById(R.id.check_push_notification);
        assertTrue(box.isChecked());
        box.performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_show_push_notification", true));
    }

    @Test
    public void recycledNoticeRowShowsItsOwnItem() {
        AppCompatActivity activity = openSettings();
        ArrayList<InformationItem> items = new ArrayList<>();
        for (String title : new String[] {"一つ目", "二つ目"}) {
            InformationItem item = new InformationItem();
            item.title = title;
            item.date = "bad date";
            items.add(item);
        }
        InformationAdapter adapter = new InformationAdapter(activity, items);
        // Passing the first row as convertView makes the adapter reuse it, so the title check
        // proves the row is rebound to position 1 and keeps no text from position 0.
        View row = adapter.getView(0, null, null);
        View again = adapter.getView(1, row, null);
        assertEquals("二つ目", ((TextView) again.findViewById(R.id.textview_information_title)).getText().toString());
        // An unparseable date yields empty text instead of an exception.
        assertEquals("", ((TextView) again.findViewById(R.id.textview_information_date)).getText().toString());
    }
}
