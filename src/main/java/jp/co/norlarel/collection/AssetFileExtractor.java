/*
 * Copies bundled assets into app-private storage. unzipAssetToFiles writes the first entry of a
 * zip asset into the files directory under a name the caller chooses, and copyAssetToDataDir
 * copies a plain asset into the app's data directory. Both return the path of an output file that
 * already exists without writing it again. On IOException they delete any partial output and
 * return null. The exists helpers are the checks that decide whether to skip.
 */
package jp.co.norlarel.collection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetFileExtractor {
    /**
     * Set once in the constructor and used to reach assets, the files directory and the data
     * directory.
     */
    Context context;
    public AssetFileExtractor(Context context) {
        this.context = context;
    }

    public String unzipAssetToFiles(String assetFileName, String decompressedFileName) {
        File extractTargetFile = null;
        try {
            // The asset is opened before the existence check, so a missing asset returns null even
            // when the extracted file is already there.
            ZipInputStream zipInputStream = new ZipInputStream(context.getAssets().open(assetFileName, AssetManager.ACCESS_STREAMING));
            String result;
            if (existsInFilesDir(decompressedFileName)) {
                result =  context.getFilesDir() + "/" + decompressedFileName;
                return result;
            }

            // Only the first entry is read, whatever its name, and it is saved under
            // decompressedFileName.
            ZipEntry entry = zipInputStream.getNextEntry();
            // A zip with no entries writes nothing and returns null.
            if (entry != null) {
                extractTargetFile = new File(context.getFilesDir(), decompressedFileName);
                // false truncates any existing file rather than appending to it.
                FileOutputStream fileOutputStream = new FileOutputStream(extractTargetFile, false);
                byte buf[] = new byte[1024];
                // Copies in 1 KB chunks until read reports the end of the entry with -1.
                while (true) {
                    int len = zipInputStream.read(buf, 0, buf.length);
                    if (len > -1) {
                        fileOutputStream.write(buf, 0, len);
                    } else {
                        break;
                    }
                }
                fileOutputStream.close();
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            if (extractTargetFile != null) {
                result = extractTargetFile.getPath();
            } else {
                result = null;
            }
            return result;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Removes a partly written file so a later call's existence check does not accept a
            // truncated file.
            if ((extractTargetFile != null) && extractTargetFile.exists()) {
                extractTargetFile.delete();
            }
            return null;
        }
    }

    /**
     * Looks in the files directory; any exception is printed and the result is false.
     */
    public boolean existsInFilesDir(String assetFileName) {
        boolean result = false;
        try {
            File extractTargetFile = new File(context.getFilesDir(), assetFileName);
            result = extractTargetFile.exists();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return result;
    }


    /**
     * Any exception is printed and the result is false.
     */
    public boolean fileExists(String dir, String filename) {
        boolean result = false;
        try {
            File extractFile = new File(dir, filename);
            result = extractFile.exists();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return result;
    }

    @SuppressLint("SdCardPath")
    public String copyAssetToDataDir(String filename) {
        File extractTargetFolder = null;
        File extractTargetFile = null;

        try {
            // The app's data directory; an existing file there is returned without copying.
            extractTargetFolder = new File(context.getApplicationInfo().dataDir);
            // Skips the copy when a file with that name already exists in the data directory,
            // without checking its contents.
            if (!fileExists(context.getApplicationInfo().dataDir, filename)) {

                // Read as-is; no zip decoding happens on this path.
                InputStream is = context.getAssets().open(filename);
                extractTargetFile = new File(extractTargetFolder, filename);
                FileOutputStream fileOutputStream = new FileOutputStream(extractTargetFile, false);
                byte buf[] = new byte[1024];
                while (true) {
                    int len = is.read(buf, 0, buf.length);
                    if (len > -1) {
                        fileOutputStream.write(buf, 0, len);
                    } else {
                        break;
                    }
                }
                fileOutputStream.close();
                is.close();
                return extractTargetFile.getPath();
            } else {
                return context.getApplicationInfo().dataDir + "/" + filename;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Same cleanup as in unzipAssetToFiles, so no truncated copy is left behind.
            if ((extractTargetFile != null) && extractTargetFile.exists()) {
                extractTargetFile.delete();
            }
            return null;
        }
    }
}
