/*
 * Loads key-to-label tables for address, phone, email, web and gender kinds from string-array
 * resources, prepares the app's storage folders in StoragePaths, and offers bitmap decode and save
 * helpers. The first object built stores itself in instance and runs loadKinds once, which
 * prepares the folders, fills the tables and then checks whether the monthly count stamp must be
 * reset. The localize methods map a key to its label and the reverse methods map a label back,
 * each returning its input unchanged when nothing matches. The static image helpers share
 * calculateSampleSize to shrink large files while decoding.
 */
package jp.co.norlarel.mamedroid.fudemameapp.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.fudemame.fudeandroid.R;

public class DataManager2 {

    /**
     * Each entry list holds the split parts of every accepted resource line in resource order,
     * duplicates included, while the matching kinds map keeps only the last label per key.
     */
    public ArrayList<String[]> addressEntries;
    public ArrayList<String[]> emailEntries;
    public ArrayList<String[]> webEntries;
    public ArrayList<String[]> telEntries;
    public ArrayList<String[]> genderEntries;

    public Map<String, String> addressKinds;
    public Map<String, String> emailKinds;
    public Map<String, String> webKinds;
    public Map<String, String> telKinds;
    public Map<String, String> genderKinds;

    /**
     * Static, so it is shared by all instances; loadKinds creates it only while it is still null.
     */
    public static Map<String, Typeface> typefaces;

    private static DataManager2 instance;
    /**
     * Only the first object built loads anything and becomes instance; a later object keeps every
     * table field null, so its localize and reverse methods return their input unchanged.
     */
    public DataManager2(Context context) {
        if(instance == null) {
            loadKinds(context);
            instance = DataManager2.this;
        }
    }

    public static DataManager2 getInstance(Context context){
        if(instance ==null){
            new DataManager2(context);
        }
        return instance;
    }
    /**
     * On API level Q and above the scoped variant runs instead. Otherwise Temp is emptied first,
     * at the tempDir held before the root is re-chosen, and then the root goes on external storage
     * when it is mounted, or under the app's internal files directory.
     */
    public static void ensureStorageDirs(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ensureStorageDirsScoped(context);
            return;
        }

        File tempDir = new File(StoragePaths.tempDir);

        // File.delete removes only files and empty folders, so non-empty subfolders stay; list
        // returns null on an I/O error, hence the check.
        if (tempDir.isDirectory()) {
            String[] children = tempDir.list();
            if (children != null) {
                for (String child : children) {
                    new File(tempDir, child).delete();
                }
            }
        }

        File dir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +  StoragePaths.appFolderName);
        } else {
            dir = new File(context.getFilesDir() + "/" + StoragePaths.appFolderName);
        }

        if (!dir.exists()) {
            dir.mkdirs();
            StoragePaths.rootDir = dir.getPath();
        }
        // Overwrites the value set just above, so rootDir always ends in "/", which the "Temp"
        // concatenation below relies on.
        StoragePaths.rootDir = dir.getPath() + "/";

        File dir2 = new File(StoragePaths.rootDir + "Temp");
        if (!dir2.exists()) {
            dir2.mkdirs();
        }
        StoragePaths.tempDir = dir2.getPath() + "/";
        Log.d("MainAct", "SDCARD_FOLDER:" + StoragePaths.rootDir);
        Log.d("MainAct", "SDCARD_FOLDER_TEMP:" + StoragePaths.tempDir);

        // cacheDir is final and was built from rootDir when StoragePaths first loaded, so it keeps
        // the external-storage path even when the root moved to internal storage.
        File cacheDir = new File(StoragePaths.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Same layout as the legacy path, but rooted at StorageUtils.getStorageRoot; folders are
     * created first and Temp is emptied afterwards, under the freshly set rootDir.
     */
    public static void ensureStorageDirsScoped(Context context) {
        File dir = new File(jp.co.norlarel.mamedroid.fudemameapp.util.StorageUtils.getStorageRoot(context) + "/" + StoragePaths.appFolderName);
        if (!dir.exists()) { dir.mkdirs(); }
        StoragePaths.rootDir = dir.getPath() + "/";

        File dir2 = new File(StoragePaths.rootDir + "Temp");
        if (!dir2.exists()) { dir2.mkdirs(); }
        StoragePaths.tempDir = dir2.getPath() + "/";

        File cacheDir = new File(StoragePaths.cacheDir);
        if (!cacheDir.exists()) { cacheDir.mkdirs(); }

        // Empty the Temp directory
        File tempDir = new File(StoragePaths.rootDir + "Temp");
        if (tempDir.isDirectory()) {
            String[] children = tempDir.list();
            if (children != null) {
                for (String child : children) {
                    new File(tempDir, child).delete();
                }
            }
        }
    }

    /**
     * The local arrays below shadow the map fields of the same names, so the fields are reached
     * through this. Each resource line is "key:label"; for example "HOME:Home" maps HOME to Home.
     */
    private void loadKinds(Context context) {
        ensureStorageDirs(context);
        addressKinds = new HashMap<String, String>();
        telKinds = new HashMap<String, String>();
        emailKinds = new HashMap<String, String>();
        webKinds = new HashMap<String, String>();
        genderKinds = new HashMap<String, String>();

        addressEntries = new ArrayList<String[]>();
        telEntries = new ArrayList<String[]>();
        emailEntries = new ArrayList<String[]>();
        webEntries = new ArrayList<String[]>();
        genderEntries = new ArrayList<String[]>();

        String[] kinds = context.getResources().getStringArray(R.array.ocr_addresses_kinof_array);
        String[] telKinds = context.getResources().getStringArray(R.array.ocr_tel_kinof_array);
        String[] emailKinds = context.getResources().getStringArray(R.array.ocr_email_kinof_array);
        String[] webKinds = context.getResources().getStringArray(R.array.ocr_web_kinof_array);
        String[] genderKinds = context.getResources().getStringArray(R.array.gender_kindof_array);

        for (String sKinOf : kinds) {

            if (sKinOf == null || sKinOf.equals("")) {
                continue;
            }
            // split drops trailing empty parts, so "HOME:" yields one part and is skipped, while
            // "A:B:C" yields three: the map gets A to B and the entry list keeps all three parts.
            String[] pair = sKinOf.split(":");
            if (pair.length < 2) {
                continue;
            }
            this.addressKinds.put(pair[0], pair[1]);
            this.addressEntries.add(pair);
        }

        for (String sKinOf : telKinds) {

            if (sKinOf == null || sKinOf.equals("")) {
                continue;
            }
            String[] pair = sKinOf.split(":");
            if (pair.length < 2) {
                continue;
            }
            this.telKinds.put(pair[0], pair[1]);
            this.telEntries.add(pair);
        }

        for (String sKinOf : emailKinds) {
            if (sKinOf == null || sKinOf.equals("")) {
                continue;
            }
            String[] pair = sKinOf.split(":");
            if (pair.length < 2) {
                continue;
            }
            this.emailKinds.put(pair[0], pair[1]);
            this.emailEntries.add(pair);
        }

        for (String sKinOf : webKinds) {

            if (sKinOf == null || sKinOf.equals("")) {
                continue;
            }
            String[] pair = sKinOf.split(":");
            if (pair.length < 2) {
                continue;
            }
            this.webKinds.put(pair[0], pair[1]);
            this.webEntries.add(pair);
        }

        for(String sKinOf: genderKinds){
            if (sKinOf == null || sKinOf.equals("")) {
                continue;
            }
            // Unlike the other kinds, a gender line without a label is kept and mapped to an empty
            // string, and its one-part array still goes into genderEntries.
            String[] pair = sKinOf.split(":");
            if (pair.length < 2) {
                this.genderKinds.put(pair[0],"");
            }else{
                this.genderKinds.put(pair[0],pair[1]);
            }
            this.genderEntries.add(pair);
        }

        if (typefaces == null) {
            typefaces = new HashMap<String, Typeface>();
        }

        checkExpiry(context);
    }

    /**
     * Date.getYear counts from 1900 and getMonth from 0, but both sides use the same scale. A
     * stored 0 means no stamp yet and starts one now. Example: a January stamp checked in February
     * of the same year gives 1 > 0 and resets; December to the next January resets through the
     * year test. A current time earlier than the stamp never resets.
     */
    public void checkExpiry(Context context) {
        long currentTimestamp = System.currentTimeMillis();
        Calendar calendarCurr = Calendar.getInstance();
        calendarCurr.setTimeInMillis(currentTimestamp);

        long lastTimestamp = CreateCountStore.getTimestamp(context, 0L);
        if (lastTimestamp == 0) {
            resetTimestamp(context, currentTimestamp);
        } else {
            Calendar calendarPrev = Calendar.getInstance();
            calendarPrev.setTimeInMillis(lastTimestamp);

            int yearCurr = calendarCurr.getTime().getYear();
            int monthCurr = calendarCurr.getTime().getMonth();
            int yearPrev = calendarPrev.getTime().getYear();
            int monthPrev = calendarPrev.getTime().getMonth();

            // Reset once a new month (or year) has started
            if (( yearCurr > yearPrev) ||
                    ((yearCurr == yearPrev) && (monthCurr > monthPrev))) {
                resetTimestamp(context, currentTimestamp);
            }
        }
    }

    public String localizeAddressKind(String defaultStr) {
        if (addressKinds != null && addressKinds.containsKey(defaultStr)) {
            return addressKinds.get(defaultStr);
        }
        return defaultStr;
    }

    public String localizeEmailKind(String defaultStr) {
        if (emailKinds != null && emailKinds.containsKey(defaultStr)) {
            return emailKinds.get(defaultStr);
        }
        return defaultStr;
    }

    public String localizeGenderKind(String str){
        if(genderKinds != null && genderKinds.containsKey(str)){
            return genderKinds.get(str);
        }
        return str;
    }

    public String localizeTelKind(String defaultStr) {
        if (telKinds != null && telKinds.containsKey(defaultStr)) {
            return telKinds.get(defaultStr);
        }
        return defaultStr;
    }

    public String localizeWebKind(String defaultStr) {
        if (webKinds != null && webKinds.containsKey(defaultStr)) {
            return webKinds.get(defaultStr);
        }
        return defaultStr;
    }

    /**
     * Passes 0 to CreateCountStore.resetCount before saving the new stamp, so the next checkExpiry
     * compares against this moment.
     */
    private void resetTimestamp(Context context, long timestamp) {
        CreateCountStore.resetCount(context, 0);
        CreateCountStore.setTimestamp(context, timestamp);
    }

    /**
     * Linear scan; if two keys share a label, which key comes back depends on HashMap iteration
     * order. Objects.equals lets a null label match a null argument.
     */
    public String reverseAddressKind(String localizedType) {
        if (addressKinds != null) {
            for (String key : addressKinds.keySet()) {
                if (Objects.equals(addressKinds.get(key), localizedType)) {
                    return key;
                }
            }
        }
        return localizedType;
    }

    public String reverseTelKind(String localizedType) {
        if (telKinds != null) {
            for (String key : telKinds.keySet()) {
                if (Objects.equals(telKinds.get(key), localizedType)) {
                    return key;
                }
            }
        }
        return localizedType;
    }

    public String reverseEmailKind(String localizedType) {
        if (emailKinds != null) {
            for (String key : emailKinds.keySet()) {
                if (Objects.equals(emailKinds.get(key), localizedType)) {
                    return key;
                }
            }
        }
        return localizedType;
    }

    public String reverseWebKind(String localizedType) {
        if (webKinds != null) {
            for (String key : webKinds.keySet()) {
                if (Objects.equals(webKinds.get(key), localizedType)) {
                    return key;
                }
            }
        }
        return localizedType;
    }

    public String reverseGenderKind(String localizedType) {
        if (genderKinds != null) {
            for (String key : genderKinds.keySet()) {
                if (Objects.equals(genderKinds.get(key), localizedType)) {
                    return key;
                }
            }
        }
        return localizedType;
    }

    /**
     * Raises the divisor by one until either side divided is no longer above its requested size.
     * Example: 4000x3000 with 1000x1000 requested: divisor 2 gives 2000x1500, still both larger;
     * divisor 3 gives 1333x1000, so the result is 3. When the bounds read fails, both sizes are -1
     * and the result is 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;

        if(height > reqHeight || width > reqWidth){

            while((height / sampleSize) > reqHeight && (width / sampleSize) > reqWidth ){
                sampleSize ++;
            }
        }

        return sampleSize;
    }


    /**
     * The first decode fills only the size fields of options; the second decodes pixels with the
     * computed divisor and returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledFile(String fPath, int reqWidth, int reqHeight) {

        System.gc();

        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fPath, options);

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(fPath, options);

        return bitmap;
    }

    /**
     * Writes JPEG at quality 95 over any existing file; open and close failures are only printed,
     * so the caller sees no error.
     */
    public static void saveBitmapAsJpeg(String saveImagePath, Bitmap imageBitmap) {
        File file = new File(saveImagePath);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * The requested box is square, widthInDIP times screen density on both sides, e.g. 100 at
     * density 2.0 gives 200x200. Null, empty or missing paths give null; any exception, including
     * the log line reading a null bitmap after a failed decode, is caught and also gives null.
     */
    public static Bitmap decodeScaledBitmap(Context context, String strPath, float widthInDIP){

        if(strPath == null || strPath.equals("")){
            return null;
        }

        Bitmap bitmap = null;
        try
        {
            File f = new File(strPath);
            if (!f.exists()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPath, options);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int reqWidth = (int) (widthInDIP * metrics.density);
            int reqHeight = (int) (widthInDIP * metrics.density);

            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(strPath, options);
            System.gc();
            Log.d("DataManagerApp.class", "Image Size = " + bitmap.getWidth() + ":" + bitmap.getHeight() +"=>>" + options.inSampleSize);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
}
