/*
 * Holds decoded images in a memory cache bounded by kilobytes and opens a 10 MB DiskLruCache in
 * the folder that ImageCacheParams gives. getInstance finds or creates a headless retained
 * fragment tagged "ImageCache" and keeps the cache on it, so the same object comes back after
 * rotation. The constructor does not open the disk cache: initCache must be called first, and
 * every disk operation is guarded by diskCacheLock.
 */
package jp.co.norlarel.mamedroid.fudemameapp.image;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * Memory cache (LruCache) and disk cache (DiskLruCache) of the image workers. One instance per
 * activity is kept in a retained fragment, so it outlives configuration changes.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    /**
     * 10 * 1024 * 1024 bytes, the size limit passed to DiskLruCache and also the free space needed
     * before it is opened.
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private final ImageCacheParams params;
    /**
     * Guards diskCache across threads. memoryCache is not under it, since LruCache synchronizes
     * its own methods.
     */
    private final Object diskCacheLock = new Object();
    private DiskLruCache diskCache;
    private LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Sizes are counted in kilobytes, like memCacheSize.
                int size = value.getBitmap().getByteCount() / 1024;
                // A bitmap under 1 KB would count as 0 and never push others out, so the minimum
                // is 1. For example, a 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as
                // 39.
                return size == 0 ? 1 : size;
            }
        };
    }

    /**
     * The cache kept by the activity's retained fragment; made (and the fragment added) on the
     * first call.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        // Looked up by tag, so a recreated activity finds the retained fragment with its cache
        // still attached.
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // commitAllowingStateLoss lets the fragment be added even after the activity's state
            // was saved.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        ImageCache cache = fragment.cache;
        // cacheParams are used only when the cache is first made; later calls get the existing
        // cache with its original params.
        if (cache == null) {
            cache = new ImageCache(cacheParams);
            fragment.cache = cache;
        }
        return cache;
    }

    /** Opens the disk cache; called off the UI thread. */
    public void initCache() {
        synchronized (diskCacheLock) {
            // Opens a missing or closed cache and leaves an open one alone.
            if (diskCache == null || diskCache.isClosed()) {
                File dir = params.diskCacheDir;
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // When the folder has no more than 10 MB free, diskCache stays null and only the
                // memory cache is in use.
                if (getUsableSpace(dir) > DISK_CACHE_SIZE) {
                    try {
                        // App version 1 and one value per entry.
                        diskCache = DiskLruCache.open(dir, 1, 1, DISK_CACHE_SIZE);
                    } catch (IOException e) {
                        diskCache = null;
                        Log.e(TAG, "initDiskCache - " + e);
                    }
                }
            }
        }
    }

    /** Empties the memory cache and deletes the disk cache, then opens a new one. */
    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        synchronized (diskCacheLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    // DiskLruCache.delete closes the cache and removes its files. That is why
                    // diskCache is nulled next and initCache opens a fresh one.
                    diskCache.delete();
                } catch (IOException e) {
                    Log.e(TAG, "clearCache - " + e);
                }
                diskCache = null;
            }
        }
        initCache();
    }

    public void flush() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    public void close() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                        // Nulled only after a successful close. initCache reopens on its next call
                        // either way, because it also checks isClosed.
                        diskCache = null;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close - " + e);
                }
            }
        }
    }

    /** A folder of the app's cache directory: external when mounted, else internal. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // getExternalCacheDir returns null when external storage is not available, hence the
        // fallback to internal.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /**
     * Where the disk cache lives and how much memory the memory cache may take.
     */
    public static class ImageCacheParams {
        public File diskCacheDir;
        // kilobytes
        public int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /**
         * The memory cache takes this share of the VM's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            // percent is a fraction, not 0 to 100. For example, 0.25 with a 64 MB maximum gives
            // 0.25 * 67108864 / 1024 = 16384 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /** Headless fragment that keeps the cache across configuration changes. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and so its cache field, when the activity is recreated.
            setRetainInstance(true);
        }
    }
}
