/*
 * Keeps static, unsynchronized state and pure helpers: three screen flags that init resets, the
 * kana index table, Unicode-range tests for kana and Latin letters, and SDK-version checks for
 * permissions.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Kana index rows and character classes for the address list, plus app-wide flags of the login
 * and group-picker screens.
 */
public class CharClassifier {

    /** True while LoginActivity is shown. */
    public static boolean isLoginShowing;
    /** Closing the group picker also finishes its activity. */
    public static boolean finishOnClose;
    /** Dismissing the group picker is passed on to the sync's dismiss listener. */
    public static boolean notifyOnDismiss;

    /**
     * The kana rows of the index (あかさたなはまやらわ): each row starts with its index letter and
     * holds the hiragana and katakana of that row, voiced and small forms included.
     */
    public static final char[][] GOJUON_ROWS = {
            "あいうえおぁぃぅぇぉゔアイウエオァィゥェォヴ".toCharArray(),
            "かきくけこがぎぐげごゕゖカキクケコガギグゲゴヵヶ".toCharArray(),
            "さしすせそざじずぜぞサシスセソザジズゼゾ".toCharArray(),
            "たちつてとだぢづでどっタチツテトダヂヅデドッ".toCharArray(),
            "なにぬねのナニヌネノ".toCharArray(),
            "はひふへほばびぶべぼぱぴぷぺぽハヒフヘホバビブベボパピプペポ".toCharArray(),
            "まみむめもマミムメモ".toCharArray(),
            "やゆよゃゅょヤユヨャュョ".toCharArray(),
            "らりるれろラリルレロ".toCharArray(),
            "わゐゑをんゎワヰヱヲンヮヷヸヹヺ".toCharArray(),
    };

    /** Called once from FudemameApp.onCreate: all flags start cleared. */
    public static void init(Context context) {
        isLoginShowing = false;
        finishOnClose = false;
        notifyOnDismiss = false;
    }

    /** Hiragana or katakana letter. */
    public static boolean isGojuon(char c) {
        // Both ranges stop short of the middle dot ・ (U+30FB) and the long-vowel mark ー (U+30FC),
        // so neither counts as kana here.
        return (c >= '\u3041' && c <= '\u3096') || (c >= '\u30A1' && c <= '\u30FA');
    }

    /** Latin letter, half or full width. */
    public static boolean isLatin(char c) {
        // The second pair of ranges is the full-width Ａ–Ｚ and ａ–ｚ; digits and symbols of either
        // width are not letters here.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (c >= '\uFF21' && c <= '\uFF3A') || (c >= '\uFF41' && c <= '\uFF5A');
    }

    /**
     * The user declined the first sync after signing in: the sign-in is undone.
     */
    public static void cancelLogin(Activity activity) {
        // Delegates to the shared FudemameUserManager instance, passing the activity on.
        FudemameUserManager.getInstance().logout(activity);
    }

    /** Dangerous permissions are asked for at run time (Android 6.0 and later). */
    public static boolean isRuntimePermissionRequired() {
        // True for SDK_INT 23 (M) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** WRITE_EXTERNAL_STORAGE is asked for at run time and still has an effect (Android 6 to 9). */
    public static boolean needsStoragePermission() {
        // Example: SDK_INT 28 gives true, 29 (Q) gives false, and 22 gives false because it asks
        // for nothing at run time.
        return isRuntimePermissionRequired() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
