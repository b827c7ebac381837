/*
 * Static helpers with no state of their own: an array search, file-system calls on plain paths,
 * the default shared preferences and device checks. The path helpers answer false on a null or
 * empty path without touching the disk. Deleting a whole tree and the network check are handed to
 * EditorUtils, and the storage root comes from StoragePaths.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import jp.co.norlarel.mamedroid.fudemameapp.data.StoragePaths;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * File, preference and device helpers for the address book.
 */
public class CommonUtils {

    /**
     * True when an entry of the array contains the text, ignoring case. Entries of the form
     * "key:label" therefore match both their key and their label.
     */
    public static boolean containsIgnoreCase(String[] array, String text) {
        if (array == null || text == null) return false;
        // Both sides are lowered with the English locale so the match does not change with the
        // device language; a Turkish locale, for example, lowers "I" to a dotless i. The test is a
        // substring test, so "home" matches "home:Home" and also "homepage:Site".
        String lower = text.toLowerCase(Locale.ENGLISH);
        for (String item : array) {
            if (item != null && item.toLowerCase(Locale.ENGLISH).contains(lower)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the directory and its parents. True when it exists afterwards.
     */
    public static boolean createDirectory(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File dir = new File(path);
        // isDirectory is checked first because mkdirs answers false when the folder already
        // exists; a plain file at the path makes both checks false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Answers false when nothing was deleted, including for a directory that still has
        // contents, which File.delete does not remove.
        return new File(path).delete();
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static boolean deleteRecursively(File file) {
        return EditorUtils.deletePath(file.getPath());
    }

    public static String generateId() {
        // A random version-4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    /**
     * The app's storage folder, ending with "/"; each contact keeps its images in a sub-folder.
     */
    public static String getBasePath() {
        return StoragePaths.rootDir;
    }

    /**
     * The folder that holds the path, without a trailing "/".
     */
    public static String getParentPath(String path) {
        // Answers null when the path has no parent part, as for a bare file name.
        return new File(path).getParent();
    }

    public static SharedPreferences getPreferences(Context context) {
        // The app-wide default preferences file, so every caller reads and writes the same store
        // whichever Context it passes.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasTelephony(Context context) {
        // True only on devices that report a phone radio.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isNetworkConnected(Context context) {
        return EditorUtils.isNetworkConnected(context);
    }
}
