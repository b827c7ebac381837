/*
 * Keeps display labels parsed from string-array resources and a static font cache keyed by path.
 * getInstance creates one shared instance whose constructor parses the resources once; the label
 * getters map a key to its label and hand back the key itself when it is unknown. The static
 * typeface methods check fontCache first; on a miss loadTypeface stores Typeface.DEFAULT under
 * that path, so later lookups hit the cache. The int overloads turn a string resource id into the
 * path, then do the same.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.fudemame.fudeandroid.R;

public class TypefaceCache {

    /**
     * Shared by every instance and every static call; created lazily by loadLabels or by
     * loadTypeface, whichever runs first.
     */
    public static Map<String, android.graphics.Typeface> fontCache;
    public Map<String, String> telLabels;
    public Map<String, String> emailLabels;
    public Map<String, String> webLabels;
    public Map<String, String> genderLabels;
    public Map<String, String> addressLabels;
    public ArrayList<String[]> telEntries;
    public ArrayList<String[]> emailEntries;
    public ArrayList<String[]> webEntries;
    public ArrayList<String[]> genderEntries;
    public ArrayList<String[]> addressEntries;
    private static TypefaceCache instance;

    /**
     * Parses only while no shared instance exists; building a second object directly leaves its
     * maps and lists null, so getInstance is the way to get filled tables.
     */
    public TypefaceCache(Context context) {
        if (instance == null) {
            this.loadLabels(context);
            instance = this;
        }
    }

    private void loadLabels(Context context) {
        init(context);
        this.addressLabels = new HashMap<>();
        this.telLabels = new HashMap<>();
        this.emailLabels = new HashMap<>();
        this.webLabels = new HashMap<>();
        this.genderLabels = new HashMap<>();
        this.addressEntries = new ArrayList<>();
        this.telEntries = new ArrayList<>();
        this.emailEntries = new ArrayList<>();
        this.webEntries = new ArrayList<>();
        this.genderEntries = new ArrayList<>();
        String[] addressArray = context.getResources().getStringArray(R.array.addresses_kindof_array);
        String[] telArray = context.getResources().getStringArray(R.array.tel_kindof_array);
        String[] emailArray = context.getResources().getStringArray(R.array.email_kindof_array);
        String[] webArray = context.getResources().getStringArray(R.array.web_kindof_array);
        String[] genderArray = context.getResources().getStringArray(R.array.gender_kindof_array);
        // Each entry has the form "key:label"
        for (String entry : addressArray) {
            if (entry == null || entry.equals("")) {
                continue;
            }
            // Splits on ":", so "1:Home" gives key "1" and label "Home", and "a:b:c" gives label
            // "b" while keeping all three parts.
            String[] parts = entry.split(":");
            // Entries without a label are dropped; "x" and "x:" both split to the single part "x",
            // since split removes trailing empty strings.
            if (parts.length >= 2) {
                this.addressLabels.put(parts[0], parts[1]);
                // The whole split array is kept. A repeated key keeps only its last label in the
                // map, but both arrays stay in the list.
                this.addressEntries.add(parts);
            }
        }
        for (String entry : telArray) {
            if (entry == null || entry.equals("")) {
                continue;
            }
            String[] parts = entry.split(":");
            if (parts.length >= 2) {
                this.telLabels.put(parts[0], parts[1]);
                this.telEntries.add(parts);
            }
        }
        for (String entry : emailArray) {
            if (entry == null || entry.equals("")) {
                continue;
            }
            String[] parts = entry.split(":");
            if (parts.length >= 2) {
                this.emailLabels.put(parts[0], parts[1]);
                this.emailEntries.add(parts);
            }
        }
        for (String entry : webArray) {
            if (entry == null || entry.equals("")) {
                continue;
            }
            String[] parts = entry.split(":");
            if (parts.length >= 2) {
                this.webLabels.put(parts[0], parts[1]);
                this.webEntries.add(parts);
            }
        }
        for (String entry : genderArray) {
            if (entry == null || entry.equals("")) {
                continue;
            }
            String[] parts = entry.split(":");
            // Gender entries differ from the other kinds: "x" or "x:" still maps key "x" to an
            // empty label and is added to genderEntries.
            if (parts.length >= 2) {
                this.genderLabels.put(parts[0], parts[1]);
            } else {
                this.genderLabels.put(parts[0], "");
            }
            this.genderEntries.add(parts);
        }
        if (fontCache == null) {
            fontCache = new HashMap<>();
        }
    }

    /**
     * Lazily creates the shared instance on first use; later calls ignore the context and return
     * the same object.
     */
    public static TypefaceCache getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceCache(context);
        }
        return instance;
    }

    /**
     * Returns the input unchanged when no label is known, so an unknown key "9" gives back "9".
     */
    public String getGenderLabel(String str) {
        String result = str;
        if (this.genderLabels != null && this.genderLabels.containsKey(str)) {
            result = this.genderLabels.get(str);
        }
        return result;
    }

    /**
     * Same fallback as getGenderLabel, using the address table.
     */
    public String getAddressLabel(String str) {
        String result = str;
        if (this.addressLabels != null && this.addressLabels.containsKey(str)) {
            result = this.addressLabels.get(str);
        }
        return result;
    }

    public static Typeface loadTypeface(Context context, int resid) {
        String path = context.getResources().getString(resid);
        return loadTypeface(context, path);
    }

    public static void init(Context context) {
    }

    /**
     * Only looks up the cache and never loads; a path that is not cached gives null.
     */
    public static Typeface findCachedTypeface(Context context, String path) {
        if (fontCache == null) {
            getInstance(context);
        }
        Typeface result = null;
        if (fontCache != null && fontCache.containsKey(path)) {
            result = fontCache.get(path);
        }
        return result;
    }

    public static Typeface findCachedTypeface(Context context, int resid) {
        String path = context.getResources().getString(resid);
        return findCachedTypeface(context, path);
    }

    /**
     * Tries the cache first and loads only on a miss, so repeated calls with one path return the
     * same cached object.
     */
    public static Typeface getTypeface(Context context, String path) {
        Typeface result = findCachedTypeface(context, path);
        if (result != null) {
            return result;
        }
        result = loadTypeface(context, path);
        return result;
    }

    public static Typeface getTypeface(Context context, int resid) {
        Typeface result = findCachedTypeface(context, resid);
        if (result != null) {
            return result;
        }
        result = loadTypeface(context, resid);
        return result;
    }

    /**
     * The path is used only as the cache key; for any path not yet cached the stored face is
     * Typeface.DEFAULT.
     */
    public static Typeface loadTypeface(Context context, String path) {
        if (fontCache == null) {
            fontCache = new HashMap<>();
        }
        Typeface result;
        if (fontCache.containsKey(path)) {
            result = fontCache.get(path);
        } else {
            try {
                result = Typeface.DEFAULT;
                if (result != null) {
                    fontCache.put(path, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
}
