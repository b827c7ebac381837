/*
 * Adds a second disk cache, a DiskLruCache in the "http" cache folder, beside the base ImageCache.
 * Each cache hook first calls the base version and then acts on cache2 while holding lock, so
 * opening, clearing, flushing and closing of cache2 do not overlap. The base CacheTask runs these
 * hooks off the main thread; attachCache queues initCache, which opens cache2.
 */
package jp.co.norlarel.mamedroid.fudemameapp.image;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

import jp.co.fudemame.fudeandroid.R;

public class DiskImageFetcher extends ImageResizer{
    private File cacheDir;
    private DiskLruCache cache2;
    private final Object lock = new Object();

    public DiskImageFetcher(Context context, int imageSize) {

        super(context, imageSize);
        setupCache(context);
    }

    /**
     * Only records the folder; the cache itself is opened later through initCache.
     */
    private void setupCache(Context context){
        checkConnectivity(context);
        cacheDir = ImageCache.getDiskCacheDir(context, "http");

    }

    /**
     * Opens only when more than 10 MiB are free, with app version 1, one value per entry and a 10
     * MiB cap; with less space cache2 is left as it was, and an open error sets it to null.
     */
    private void openCache() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        synchronized (lock) {
            if (ImageCache.getUsableSpace(cacheDir) > 10 * 1024 * 1024) {
                try {
                    cache2 = DiskLruCache.open(cacheDir, 1, 1, 10 * 1024 * 1024);
                } catch (IOException e) {
                    cache2 = null;
                }
            }
            lock.notifyAll();
        }
    }

    /**
     * Deleting removes the folder, so openCache recreates it with mkdirs before reopening; a null
     * or closed cache2 is left alone.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        synchronized (lock) {
            if (cache2 != null && ! cache2.isClosed()) {
                try {
                    cache2.delete();
                } catch (IOException e) {
                    Log.e("ImageFetcher", "clearCacheInternal - " + e);
                }
                cache2 = null;
                openCache();
            }
        }
    }


    @Override
    protected void closeCache() {
        super.closeCache();
        synchronized (lock) {
            if (cache2 != null) {
                try {
                    if (! cache2.isClosed()) {
                        cache2.close();
                        cache2 = null;
                    }
                } catch (IOException e) {
                    Log.e("ImageFetcher", "closeCacheInternal - " + e);
                }
            }
        }
    }

    @Override
    protected void flushCache() {
        super.flushCache();
        synchronized (lock) {
            if (cache2 != null) {
                try {
                    cache2.flush();
                } catch (IOException e) {
                    Log.e("ImageFetcher", "flush - " + e);
                }
            }
        }
    }

    @Override
    protected void initCache() {
        super.initCache();
        openCache();
    }

    public void close(){
        shutdown();
    }

    /**
     * Unpauses, then queues a background flush; setExitTasksEarly ignores its flag and only
     * unpauses too.
     */
    public void restart(){
        setPaused(false);
        setExitTasksEarly(true);
        flush();
    }

    public void resume(){
        setExitTasksEarly(false);
    }

    private void checkConnectivity(Context context){

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if(info != null ){
            info.isConnectedOrConnecting();
        }
    }

    /**
     * Attaching the cache queues a background init, which ends in openCache for cache2.
     */
    public void initForActivity(Activity activity){

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
        this.loadResourceBitmap(R.drawable.img_avatar);
        this.attachCache(activity.getFragmentManager(), cacheParams);
    }

}
