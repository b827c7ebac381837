/*
 * Boots the app under Robolectric as a launcher would: launch starts every local server from the
 * standin packages, resolves the single LAUNCHER activity from the manifest, loads that class by
 * name and drives it to resumed and visible. The start test draws the decor view into a bitmap,
 * writes it as a PNG under target and prints the application, the activity and every shown text.
 * launcherShowsTopMenu repeats the same launch and checks for FudemameApp, OpeningActivity and
 * three menu buttons. The helpers are static, so they need no test instance.
 */
package jp.co.norlarel.mamedroid.fudemameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.fudemame.fudeandroid.R;

/**
 * The start: runs the app under Robolectric as Android starts it. It starts the stand-in servers,
 * resolves the manifest's LAUNCHER activity (the Application is the manifest's too), launches it
 * with the LAUNCHER intent, saves a screenshot to target/start.png and prints the texts shown.
 *
 *     mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Starts the stand-in servers of stubs/ and points the app's base-URL setting
     * ("fudeandroid.base_url") at them. None exist yet: each server's issue adds its start here.
     */
    static void startStandIns() {
        // The servers start one after another, and an exception from any of them ends the launch
        // before any activity is built.
        standin.notice.NoticeServer.start();
        standin.push.PushTrackingStandIns.start();
        standin.cloud.CloudAddressBookServer.start();
        standin.zipcode.ZipcodeService.start();
        standin.content.ContentServer.start();
        standin.netprint.NetPrintServer.start();
        standin.printer.LanPrinter.start();
        // The LAN printer search broadcasts on the Wi-Fi network: this machine's loopback.
        try {
            android.net.wifi.WifiInfo wifiInfo = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            org.robolectric.Shadows.shadowOf(wifiInfo).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
            org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        } catch (java.net.UnknownHostException e) {
            // getByName on a literal IPv4 address does no name lookup, so this branch exists only
            // to satisfy the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The LAUNCHER intent, resolved from the manifest as the launcher does. */
    static Intent launcherIntent() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // MATCH_ALL asks for every match without the platform's filtering. The assertion then
        // fails if the manifest has no LAUNCHER activity or more than one.
        List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        assertEquals("LAUNCHER activities in the manifest", 1, found.size());
        ActivityInfo info = found.get(0).activityInfo;
        // The explicit component pins the intent to exactly the resolved class. NEW_TASK matches a
        // start from outside any existing task.
        return intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Launches the LAUNCHER activity through create, start, resume and visible. */
    static Activity launch() throws ClassNotFoundException {
        startStandIns();
        Intent intent = launcherIntent();
        // The class is loaded from the resolved name rather than named in the code, so a change of
        // entry activity in the manifest is followed. asSubclass throws ClassCastException if the
        // class is not an Activity.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in that order. get returns that
        // same instance.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Every TextView (Buttons included) that is shown and has text, in view-tree order. */
    static List<TextView> shownTexts(View view) {
        List<TextView> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<TextView> texts) {
        // isShown is false if this view or any ancestor is not visible, and returning here also
        // skips the whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews and so are collected. Views with empty text are
        // dropped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View decorView = activity.getWindow().getDecorView();

        // The decor view has a size only after the layout that the visible step triggers. A width
        // or height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        // Creates target if it is missing. The result is ignored because FileOutputStream fails
        // anyway when the directory cannot be made.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Screenshot: " + file.getAbsolutePath()
                + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        System.out.println("Screen texts:");
        for (TextView text : shownTexts(decorView)) {
            System.out.println("  [" + text.getClass().getSimpleName() + "] " + text.getText());
        }
    }

    /** The LAUNCHER intent creates FudemameApp and OpeningActivity, which shows the menu's buttons. */
    @Test
    public void launcherShowsTopMenu() throws Exception {
        Activity activity = launch();
        assertSame(FudemameApp.class, activity.getApplication().getClass());
        assertSame(OpeningActivity.class, activity.getClass());
        for (int id : new int[] {R.id.layout_button_create_design, R.id.layout_button_create_blank,
                R.id.layout_button_open_save_data}) {
            View button = activity.findViewById(id);
            assertNotNull(button);
            assertTrue(button.isShown());
            // View does not override equals, so contains compares identity. The button itself must
            // be in the list, which also proves it is a TextView with non-empty text.
            assertTrue(shownTexts(activity.getWindow().getDecorView()).contains(button));
        }
    }
}
