/*
 * Builds folder paths for the contact editor's photos under StoragePaths.rootDir, and holds two
 * static fields shared by every editor instance. The camera folder and the copy folder are created
 * through mkdirs on each call, which does nothing when they already exist. getProfilePath only
 * builds a path.
 */
package jp.co.norlarel.mamedroid.fudemameapp.common.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import jp.co.norlarel.mamedroid.fudemameapp.data.StoragePaths;

/**
 * Folders of the contact editor's photos under StoragePaths.rootDir, and the capture state that
 * must outlive a recreated editor: the camera's output uri and the trimmed image's path.
 */
public class StorageDirs {
    /**
     * Static fields belong to the process, so both values are lost if the process itself is
     * killed.
     */
    public static Uri captureUri;
    public static String trimmedImagePath;

    /**
     * The folder the camera writes into, created when missing; no trailing "/".
     */
    public static String getProfileStorageDir(Context context) {
        File dir = new File(StoragePaths.rootDir, "Profile");
        // The mkdirs result is ignored, so the path is returned even when the folder could not be
        // made.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The folder of the trimmed images, ending in "/"; the caller creates it.
     */
    public static String getProfilePath(Context context) {
        // Names the same Profile folder as getProfileStorageDir, but with the separator appended
        // so file names can be joined on directly.
        return new File(StoragePaths.rootDir, "Profile").getPath() + "/";
    }

    /**
     * The folder a picked image is copied into before trimming, created when missing; ends in "/".
     */
    public static String getImageFolderPath(Context context) {
        File dir = new File(StoragePaths.rootDir, "Temp");
        dir.mkdirs();
        return dir.getPath() + "/";
    }
}
