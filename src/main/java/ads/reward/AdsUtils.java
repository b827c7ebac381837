/*
 * Static helpers for the reward SDK. Info and debug logging is dropped unless develop mode is on,
 * while errors and warnings are always logged. For a tracking request, getSortedParams gathers
 * device and config values in key order. buildUrl then joins a caller's base map with those values
 * into one URL-encoded query, signs the query with a SHA-1 hex digest over the query plus the site
 * key, and puts the server base URL and tracking path in front. Retry times go to and from text
 * through formatDate and parseDate with one fixed pattern.
 */
package ads.reward;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Static helpers of the SDK: logging (messages only in develop mode), checks, the request
 * parameters and the signed tracking URL on the app's server setting, retry dates and manifest
 * meta-data.
 */
final class AdsUtils {

    /** Path of the conversion tracking call under the server setting. */
    private static final String TRACKING_PATH = "/ad/track";

    /** Format of the retry time kept in the preferences. */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Private so this holder of static helpers is never instantiated.
     */
    private AdsUtils() {
    }

    /**
     * Logs only the exception's toString, with no stack trace, whatever the develop mode.
     */
    static void logError(String tag, String method, Exception e) {
        Log.e(tag, method + ": " + e);
    }

    /**
     * Same as logError, but the exception is passed on so its stack trace is logged as well.
     */
    static void logException(String tag, String method, Exception e) {
        Log.e(tag, method + ": " + e, e);
    }

    /**
     * Gated on develop mode, unlike logError, logException and logWarning, which always write.
     */
    static void logInfo(String tag, String msg) {
        if (RewardConfig.isDevelopMode()) {
            Log.i(tag, msg);
        }
    }

    static void logMessage(String tag, String msg) {
        if (RewardConfig.isDevelopMode()) {
            Log.d(tag, msg);
        }
    }

    static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** A launch URI counts when it has a scheme and a host. */
    static boolean isValidUri(Uri uri) {
        return uri != null && uri.getScheme() != null && uri.getHost() != null;
    }

    /** The parameters every tracking call carries, in key order. */
    static SortedMap getSortedParams(Context context) {
        // A TreeMap orders keys by natural string order: market, os, os_version, package, test.
        // The same values therefore always give the same query text, and so the same digest.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("package", context.getPackageName());
        // Market and test appear only when set, so leaving them out changes both the query and the
        // digest.
        if (RewardConfig.getMarket() != null) {
            params.put("market", RewardConfig.getMarket().name());
        }
        if (RewardConfig.isTestMode()) {
            params.put("test", "1");
        }
        return params;
    }

    static Map<String, String> toParamMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * The tracking URL on the server setting: the base parameters, then the sorted parameters,
     * then "digest", the SHA-1 hex of that query string followed by the site key.
     */
    static String buildUrl(Map base, SortedMap params, String siteKey) {
        StringBuilder query = new StringBuilder();
        // Base parameters come first, in the base map's own iteration order, then the sorted ones.
        // The digest covers exactly this text and order.
        appendParams(query, base);
        appendParams(query, params);
        // The site key is appended to the raw query text only for hashing and is never put in the
        // URL. For example, query "os=android" and key K hash "os=androidK".
        String digest = sha1Hex(query.toString() + siteKey);
        return EditorUtils.getBaseUrl() + TRACKING_PATH + "?" + query + "&digest=" + digest;
    }

    private static void appendParams(StringBuilder query, Map<?, ?> params) {
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // The separator goes only between pairs, so the first pair of the whole query has no
            // leading '&', whichever map it came from.
            if (query.length() > 0) {
                query.append('&');
            }
            // Both key and value are URL-encoded, and a null value gives an empty value, as in
            // "key=".
            query.append(encode(String.valueOf(entry.getKey()))).append('=')
                    .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw text, though UTF-8 is a standard charset on every Java
            // platform.
            return value;
        }
    }

    private static String sha1Hex(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x gives exactly two
                // lowercase digits. For example, byte -1 becomes "ff", and 20 digest bytes give 40
                // characters.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // SHA-1 and UTF-8 are required on every Java platform, so this failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Android 2.3 (API 9) and later. */
    static boolean isOsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** The device's advertising id that sendAction was given. */
    static String getDeviceId() {
        return RewardConfig.getExtraValue1();
    }

    /** Null when the text is not in the format formatDate writes. */
    static Date parseDate(String text) {
        try {
            // A new SimpleDateFormat is made per call, so no instance of this non-thread-safe
            // class is shared. Locale.US keeps the digits fixed whatever the device locale. The
            // pattern has no zone, so both directions use the default time zone.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /** True when the Play services advertising id client is in the app. */
    static boolean isPlayServiceAvailable() {
        // Probes by class name, so the check needs no compile-time reference to Play services.
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static boolean getBooleanMetaData(ApplicationInfo appInfo, String name) {
        Object value = appInfo.metaData.get(name);
        // Accepts a Boolean or its text. parseBoolean gives true only for "true" in any case, and
        // a missing name gives false.
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    /** Numbers in the manifest come as Integer, so the value's text is returned. */
    static String getStringMetaData(ApplicationInfo appInfo, String name) {
        Object value = appInfo.metaData.get(name);
        return value == null ? null : String.valueOf(value);
    }
}
