/*
 * Turns incoming Firebase data messages into notifications, but only while the
 * "is_show_push_notification" preference is true. The msg, snd and url payload fields fill in the
 * notification. url is also parsed as &-separated key=value pairs: vereq must equal a fixed value,
 * url supplies a link passed to OpeningActivity, and dbg=true suppresses the notification. Once a
 * notification is posted, AddressRepository is told through onPushNotified.
 */
package jp.co.norlarel.collection;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.UUID;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class MrnMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        Context appContext = getApplicationContext();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The default is false, so notifications stay off until the preference has been set to
        // true.
        if (pref == null || !pref.getBoolean("is_show_push_notification", false)) {
            return;
        }

        // Messages with an empty data map are ignored.
        if (message.getData().size() > 0) {

            // A random ID keeps each notification separate and also serves as the PendingIntent
            // request code.
            int notificationId = UUID.randomUUID().hashCode();

            final Context context = getApplicationContext();

            Map<String, String> data = message.getData();
            // A missing key becomes an empty string, which gives empty text, no sound and no url
            // parsing.
            String tag = data.containsKey("msg") ? data.get("msg") : "";
            String snd = data.containsKey("snd") ? data.get("snd") : "";
            String url = data.containsKey("url") ? data.get("url") : "";

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setSmallIcon(R.mipmap.icon_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(tag);
            builder.setTicker(tag);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            builder.setAutoCancel(true);

            // On N and later the notification is marked as the summary of a fixed group.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setGroup("FUDEMAME_GROUP_KEY");
                builder.setGroupSummary(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later a notification needs a channel, so the channel is created with
                // high importance before use.
                final String defaultChanelId = getString(R.string.default_notification_channel_id);
                builder.setChannelId(defaultChanelId);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(defaultChanelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }

            String openUrl = "";

            // vereq=2300073
            // isSpecialNotify
            //
            // dbg=true
            // isDebug

            boolean isSpecialNotify = true;
            boolean isDebug = false;

            // With no url field the notification is shown, because isSpecialNotify starts as true.
            // A later vereq pair overrides an earlier one.
            if (!url.isEmpty()) {
                for (String item : url.split("&", 0)) {
                    // The limit of 2 keeps any '=' inside a value, but an '&' inside a value still
                    // splits it into separate pairs.
                    String[] exp = item.split("=", 2);
                    String expKey = exp[0];

                    switch (expKey) {
                        case "vereq": {
                            // vereq with a value shows the notification only when the value equals
                            // the decimal text of the constant; vereq with no '=' always hides it.
                            if (exp.length >= 2) {
                                String val = String.valueOf(2300073);
                                isSpecialNotify = exp[1].equals(val);
                            } else {
                                isSpecialNotify = false;    // vereq有は強制無視フラグ
                            }
                        } break;
                        case "url": {
                            if (exp.length >= 2) {
                                // Only values that begin with "http" are kept; any other value
                                // leaves openUrl empty, so the intent carries an empty url.
                                if ( (exp[1].startsWith("http")) ||
                                        (exp[1].startsWith("https")) ) {
                                    openUrl = exp[1];
                                }
                            }
                        } break;
                        case "dbg": {
                            if (exp.length >= 2) {
                                // Any value other than exactly "true" leaves isDebug false.
                                if (exp[1].equals("true")) {
                                    isDebug = true;
                                }
                            }
                        } break;
                    }
                }
            }

            boolean isIncoming = isSpecialNotify;
            if (isDebug) {
                isIncoming = false;             // DEBUG無視フラグ
            }

            if (!isIncoming) {
                // デバッグ＆通知無効
                return;
            }

            Intent intent = new Intent(context, OpeningActivity.class);
            intent.putExtra("url", openUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the notification's own ID as the request code keeps intents from different
            // notifications apart, so FLAG_UPDATE_CURRENT does not overwrite another
            // notification's url.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            // Any non-empty snd turns on the default sound, vibration and lights; its value is not
            // used otherwise.
            if (!snd.isEmpty()) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());

            // Called only after a notification has actually been posted.
            AddressRepository.onPushNotified(getApplicationContext());
        }
    }
}
