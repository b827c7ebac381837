/*
 * Collects the static helpers shared by the editor and the screens around it: the server address
 * and the URLs built on it, edition flags read from system properties, preference access through
 * PreferenceStore, folder paths under internal and external storage, file and bitmap I/O, and the
 * saved-designs list kept as a JSON string in preferences. Folder helpers return strings ending in
 * "/" for callers to append file names to. ensureDir is what actually creates those folders.
 */
package jp.co.norlarel.mamedroid.fudemameapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.export.PreferenceStore;

/**
 * App-wide helpers of the editor and the screens around it: edition flags, preferences, storage
 * paths and the server setting.
 */
public class EditorUtils {

    /**
     * The one setting that points the app at its servers (content, address book API, notices,
     * net print): the system property "fudeandroid.base_url", which a test or the start sets.
     */
    public static String getBaseUrl() {
        // Every server URL below is built from this value at call time, so a property set later
        // applies from the next call on; without the property, requests go to the local default.
        return System.getProperty("fudeandroid.base_url", "http://localhost:8080");
    }

    /** Net print: authentication for a net-print (postcard) order, on the base URL. */
    public static String getPrintAuthUrl() {
        return getBaseUrl() + "/netprint/auth/print";
    }

    /** Net print: authentication for a convenience-store print order, on the base URL. */
    public static String getConvAuthUrl() {
        return getBaseUrl() + "/netprint/auth/conv";
    }

    /** The content server (categories, content lists, thumbnails, designs, illustrations): "<base URL>/contents/". */
    public static String getContentsUrl() {
        // The trailing slash lets callers append a relative path directly to the returned string.
        return getBaseUrl() + "/contents/";
    }

    /** The year of a content purchase key ("IS_PURCHASED_Contents_2022" gives "2022"); "" when it names none. */
    public static String getContentsYear(String key) {
        if (key == null) {
            return "";
        }
        // Takes what follows the last underscore. With no underscore, lastIndexOf gives -1 and the
        // whole key is tested, so "2023" alone returns "2023".
        String year = key.substring(key.lastIndexOf('_') + 1);
        // Exactly four digits are required: "Contents_21" yields "21", which fails the pattern and
        // gives "".
        return year.matches("[0-9]{4}") ? year : "";
    }

    /** Downloaded thumbnails of the content server. */
    public static String getThumbDir(Context context) {
        return context.getFilesDir().getPath() + "/thumb/";
    }

    /** Tells the user in a dialog with an OK button (context must be an Activity). */
    public static void showAlert(Context context, String message) {
        // The OK button has no listener, so all it does is close the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Net print: the message-side images of an order. */
    public static String getNetprintBunmenDir(Context context) {
        return context.getFilesDir().getPath() + "/netprint/bunmen/";
    }

    /** Net print: the address-side images of an order. */
    public static String getAtenaDir(Context context) {
        return context.getFilesDir().getPath() + "/netprint/atena/";
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deletePath(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so only folders recurse.
        // Children go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getPath());
            }
        }
        // The result is that of the top path only; a child that could not be deleted keeps the
        // folder non-empty, and its delete then returns false.
        return file.delete();
    }

    /**
     * Build settings of an edition are system properties "fudeandroid.NAME" (true/false); the plain
     * build sets none, so every flag read here is false.
     */
    private static boolean getBuildSetting(String name) {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an
        // absent property or any other value reads as false.
        return Boolean.getBoolean("fudeandroid." + name);
    }

    /** The premium edition: build setting "fudeandroid.premium". */
    public static boolean isPremiumBuild(Context context) {
        // None of the flag methods reads its context; the answer comes from the system properties
        // alone.
        return getBuildSetting("premium");
    }

    /** The Canon edition: build setting "fudeandroid.canon". */
    public static boolean isCanonPackage(Context context) {
        return getBuildSetting("canon");
    }

    /** The OEM editions: build setting "fudeandroid.oem". */
    public static boolean isOemPackage(Context context) {
        return getBuildSetting("oem");
    }

    /** The au smart pass edition: build setting "fudeandroid.au". */
    public static boolean isAuPackage(Context context) {
        return getBuildSetting("au");
    }

    /** Editions whose address side can't be edited: build setting "fudeandroid.read_only". */
    public static boolean isReadOnlyMode(Context context) {
        return getBuildSetting("read_only");
    }

    /** Editions built without the push client: build setting "fudeandroid.push_disabled". */
    public static boolean isPushDisabled(Context context) {
        return getBuildSetting("push_disabled");
    }

    /** Same as isOemPackage (its settings screen is fragment_setting_canon). */
    public static boolean isOemEdition(Context context) {
        return isOemPackage(context);
    }

    /** The carrier edition: build setting "fudeandroid.carrier". */
    public static boolean isCarrierEdition(Context context) {
        return getBuildSetting("carrier");
    }

    /** The second carrier edition: build setting "fudeandroid.alt_carrier". */
    public static boolean isAltCarrierEdition(Context context) {
        return getBuildSetting("alt_carrier");
    }

    /** Same as isCarrierEdition: its design grid is fragment_select_design_carrier. */
    public static boolean isCarrierLayout(Context context) {
        return isCarrierEdition(context);
    }

    /** The edition whose template categories add mourning and plain-paper ones: build setting "fudeandroid.special". */
    public static boolean isSpecialPackage(Context context) {
        return getBuildSetting("special");
    }

    /** The alternate premium edition (its print page differs): build setting "fudeandroid.alternate". */
    public static boolean isAlternateEdition(Context context) {
        return getBuildSetting("alternate");
    }

    /** True when the purchase flow stored key as bought: prefs "BILLING", value "IS_PURCHASED_TRUE". */
    public static boolean isPurchased(Context context, String key) {
        // loadPreference gives "" for an absent key, so a key never stored reads as not purchased.
        return "IS_PURCHASED_TRUE".equals(loadPreference(context, "BILLING", key));
    }

    /**
     * True when the active network is connected. Otherwise, with showAlert, tells the user so in a
     * dialog (context must then be an Activity).
     */
    public static boolean isNetworkAvailable(Context context, boolean showAlert) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        // The alert appears only when offline and requested; the returned value is the same either
        // way.
        if (!available && showAlert) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.message_network_disconnect)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return available;
    }

    /** Same as isNetworkAvailable(context, false). */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context, false);
    }

    /** Same as isCanonPackage. */
    public static boolean isCanonMode(Context context) {
        return isCanonPackage(context);
    }

    /** Editions without contact avatars: build setting "fudeandroid.avatar_disabled". */
    public static boolean isAvatarDisabled(Context context) {
        return getBuildSetting("avatar_disabled");
    }

    /** Same as PreferenceStore.savePreference. */
    public static void savePreference(Context context, String file, String key, String value) {
        PreferenceStore.savePreference(context, file, key, value);
    }

    /** Same as PreferenceStore.getValue: "" when the key is absent. */
    public static String loadPreference(Context context, String file, String key) {
        return PreferenceStore.getValue(context, file, key);
    }
    // ---- Card editor (bunmen) ----

    /** Preference file of the designs saved under a name ({"screenshot", "objects"}). */
    public static final String templeItemFile = "templeItemFile";
    /** Preference file and key of the recent (saved designs) list, a JSON array. */
    public static final String recentListKey = "recentListKey";
    /** Recent list entry: the saved design's picture (.jpeg). */
    public static final String recentImageKey = "recentImageKey";
    /** Recent list entry: the saved design file (.fma). */
    public static final String recentFileKey = "recentFileKey";
    /** Recent list entry: the design's data key. */
    public static final String recentDataKey = "recentDataKey";
    /** Recent list entry: the save time in milliseconds. */
    public static final String recentDateKey = "recentDateKey";
    /** The same keys under the names the saved-design list reads them. */
    public static final String screenshotKey = recentImageKey;
    /**
     * These aliases are the very same strings, so an entry written under one name is read under
     * the other.
     */
    public static final String dataPathKey = recentFileKey;
    public static final String keyName = recentDataKey;
    public static final String saveTimeKey = recentDateKey;
    /** Glyph slot of the editor's text drawing (0 to 2 are the address fonts, 99 OCR-B). */
    public static int itemLimit = 3;

    /** The app-pass edition: build setting "fudeandroid.app_pass". */
    public static boolean isAppPassBuild(Context context) {
        return getBuildSetting("app_pass");
    }

    /** True when the Twitter app is installed. */
    public static boolean hasTwitter(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, which
            // gives the false case; flag 0 asks for no extra details.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Page size in design units: 1 (portrait) 1000x1480, otherwise 1480x1000. */
    public static Offset getPageSize(int orientation) {
        // Only 1 gives portrait. 2, 0 or any other value gives landscape, with width and height
        // swapped.
        if (orientation == 1) {
            return new Offset(1000, 1480);
        }
        return new Offset(1480, 1000);
    }

    /** Work files of the editor (undo/redo). Dirs end with "/". */
    public static String getTemporaryDir(Context context) {
        return context.getFilesDir().getPath() + "/temp/";
    }

    /** Page images handed to the printer drivers. Dirs end with "/". */
    public static String getExternalTemporaryDir(Context context) {
        // This sits under the app's external files folder, not the internal one that
        // getTemporaryDir uses.
        return context.getExternalFilesDir(null).getPath() + "/temp/";
    }

    /** Saved designs (.fma and their .jpeg). */
    public static String getDataDir(Context context) {
        return context.getFilesDir().getPath() + "/data/";
    }

    /** Photos copied from the gallery. */
    public static String getPhotoDir(Context context) {
        return context.getFilesDir().getPath() + "/photo/";
    }

    /** Pictures saved to the gallery (before API 29). */
    public static String getImageDir(Context context) {
        // The folder is not created here; ensureDir(path, false) makes it without a .nomedia file.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Fudemame/";
    }

    /** Files shared through the FileProvider (its paths cover getExternalFilesDir). */
    public static String getProviderDir(Context context) {
        return context.getExternalFilesDir(null).getPath() + "/share/";
    }

    public static String getUndoFilePath(Context context) {
        // The undo and redo names are fixed, so each has a single file in the temp folder at any
        // time.
        return getTemporaryDir(context) + "fudemameUndo.fma";
    }

    public static String getRedoFilePath(Context context) {
        return getTemporaryDir(context) + "fudemameRedo.fma";
    }

    public static boolean fileExists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    /** Same as StorageUtils.deleteFile. */
    public static boolean deleteFile(String path) {
        return StorageUtils.deleteFile(path);
    }

    /**
     * Creates the folder. hidden puts a ".nomedia" file in it, so galleries skip it; only the
     * gallery folder is made without.
     */
    public static boolean ensureDir(String path, boolean hidden) {
        File dir = new File(path);
        // An existing folder is accepted as it is; only a missing folder that mkdirs fails to
        // create is an error.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        if (hidden) {
            try {
                // createNewFile returns false when .nomedia already exists and that result is
                // ignored, so calling this again on the same folder still succeeds.
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean copyFile(String from, String to) {
        // Both streams close whether the copy succeeds or fails. The target is created or
        // truncated, and a failed copy can leave it partly written.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies everything left in the stream to out; closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read reports no more bytes.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }

    /** The file's text (UTF-8), "" when it cannot be read. */
    public static String readFileText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copyStream(in, out);
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Same as StorageUtils.loadBitmap (a drawable name or a file). */
    public static Bitmap loadBitmap(Context context, String path) {
        return StorageUtils.loadBitmap(context, path);
    }

    /** Decodes the file subsampled by a power of two while it stays at least width x height. */
    public static Bitmap loadScaledBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels. If the file
        // can't be decoded those stay negative, and the loop never doubles.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A zero or negative target keeps the full size (sample size 1).
        if (width > 0 && height > 0) {
            // Example: a 4000x3000 file asked for at 1000x750. Size 2 fits (2000x1500) and size 4
            // fits (1000x750), but 8 would give 500x375, so the sample size is 4.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        // Fresh options turn inJustDecodeBounds off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves the picture as a JPEG into the gallery (Pictures/Fudemame); null on failure. */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, System.currentTimeMillis() + ".jpeg");
    }

    /** Same as saveBitmap(context, bitmap), under the display name. */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= 29) {
            // Only API 29 and later accept RELATIVE_PATH; below that, this method sets no folder.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Fudemame");
        }
        // insert creates the gallery entry before any bytes are written; a null result means the
        // store refused it.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // A null stream or a failed compress deletes the new entry, so no empty image stays in
            // the gallery. Quality 100 is the maximum JPEG quality.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
        } catch (IOException e) {
            context.getContentResolver().delete(uri, null, null);
            return null;
        }
        return uri;
    }

    /** The font file of a font family of the editor's list, "" for the system font or an unknown family. */
    public static String getFontPath(Context context, String family) {
        // An unknown family makes findByFamily return null. The system font has no asset file.
        // Both cases give "".
        FontItem font = FontItem.findByFamily(FontItem.loadFonts(context), family);
        return font == null ? "" : font.getFontFilePath(context);
    }

    /** The recent list (saved designs), null when none is stored. */
    public static JSONArray loadRecentList(Context context) {
        // The list is stored under one name that serves as both the preference file and the key.
        String data = loadPreference(context, recentListKey, recentListKey);
        // A list never saved and malformed JSON both give null, so callers must check for null
        // rather than for an empty array.
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Same as loadRecentList. */
    public static JSONArray loadListItems(Context context) {
        return loadRecentList(context);
    }

    /** The string under key, "" when absent. */
    public static String getJsonString(JSONObject object, String key) {
        // For an absent key optString uses the fallback, so a missing field reads as "" instead of
        // throwing.
        return object.optString(key, "");
    }

    /** True for a photo frame (kind 4): the parts strip keeps it and never drops onto it. */
    public static boolean getDocumentDir(Element element) {
        // A null element gives false.
        return element != null && element.getKind() == 4;
    }
}
