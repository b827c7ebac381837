/*
 * Sends data messages to whichever service the manifest registers for the messaging action. It
 * then checks the notifications that Robolectric's notification manager records. The "url" extra
 * is a query-style string holding a vereq value, a dbg flag and the url to open. The tests pin
 * down which combinations post a notification and what the tap intent carries. Consent comes from
 * the is_show_push_notification preference.
 */
package jp.co.norlarel.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;

/** A push data message reaches the manifest's messaging service and shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class MrnMessagingServiceTest {
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so notifications and preferences do not
        // carry over between tests.
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message as the messaging stand-in does: to the service the manifest names. */
    private void deliver(String msg, String url) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("msg", msg).putExtra("url", url);
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(message, 0);
        // Exactly one service may handle the action, so the message cannot reach two.
        assertEquals(1, services.size());
        assertEquals(MrnMessagingService.class.getName(), services.get(0).serviceInfo.name);
        Robolectric.buildService(MrnMessagingService.class, message).create().startCommand(0, 1);
    }

    private void setConsent(boolean allowed) {
        // commit() writes synchronously, so the service sees the value on the very next delivery.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_show_push_notification", allowed).commit();
    }

    @Test
    public void withConsentPostsNotificationThatOpensLauncherWithUrl() {
        setConsent(true);
        // vereq=2300073 is accepted here, while vereq=1 in the drop test is not; only the part
        // after url= reaches the tap intent.
        deliver("New designs are here", "vereq=2300073&url=https://news.example.jp/c?id=7");

        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New designs are here", shadowOf(notification).getContentText().toString());
        // Posted on a channel that exists, as Android 8+ requires.
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));

        // The saved intent is the one the notification's PendingIntent launches on a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OpeningActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://news.example.jp/c?id=7", tap.getStringExtra("url"));

        // Tapping opens the launcher, which opens the url.
        OpeningActivity activity = Robolectric.buildActivity(OpeningActivity.class, tap).setup().get();
        // Setting up OpeningActivity with the url extra makes it start a VIEW intent for that url.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example.jp/c?id=7", opened.getDataString());
    }

    @Test
    public void withoutConsentPostsNothing() {
        // The first delivery happens before any consent is stored, so a missing preference must
        // also post nothing.
        deliver("New designs are here", "url=https://example.com/news");
        setConsent(false);
        deliver("New designs are here", "url=https://example.com/news");
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void otherVersionOrDebugMessageIsDropped() {
        setConsent(true);
        deliver("For another version", "vereq=1&url=https://example.com/a");
        deliver("Debug", "dbg=true&url=https://example.com/b");
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        // With consent, a message with no url part still posts a notification (the only one, since
        // both earlier ones were dropped), and its tap intent gets an empty url.
        deliver("No url", "");
        Intent tap = shadowOf(shadowOf(notificationManager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("", tap.getStringExtra("url"));
    }
}
