/*
 * Shared mutable folder paths; DataManager2 rewrites rootDir and tempDir at startup, while final
 * cacheDir keeps the path built at class load.
 */
package jp.co.norlarel.mamedroid.fudemameapp.data;

import android.os.Environment;

public class StoragePaths {
    public static String appFolderName = ".AddressApp";
    public static String dataFolderName = ".Data";
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolderName + "/";
    public static String tempDir = rootDir + "Temp";
    public final static String cacheDir = rootDir + "Cache/";
}
