package d.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the outside push SDK's client (no registry serves the SDK). a(...) prepares the
 * client: it keeps the application context, the configuration (app id, app key) and the push app
 * name it is given, for the push registration to read, and the device's push token.
 */
public class a_2 {
    private static Context context;
    private static b_2 config;
    private static String appName;

    public static void a(Context context, b_2 config, String appName) {
        a_2.context = context.getApplicationContext();
        a_2.config = config;
        a_2.appName = appName;
    }

    /** Null until a(...) has run. */
    public static Context getContext() {
        return context;
    }

    /** Null until a(...) has run. */
    public static b_2 getConfig() {
        return config;
    }

    /** Null until a(...) has run. */
    public static String getAppName() {
        return appName;
    }

    /**
     * The device's push token: made once per install and kept in the SDK's preferences. Null until
     * a(...) has run.
     */
    public static synchronized String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("d.a.a.push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
