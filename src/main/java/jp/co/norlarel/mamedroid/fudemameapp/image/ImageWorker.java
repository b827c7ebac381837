package jp.co.norlarel.mamedroid.fudemameapp.image;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Holds a memory and disk image cache and runs the cache maintenance work on a background
 * thread.
 */
public abstract class ImageWorker {
    protected Resources resources;

    private ImageCache cache;
    private ImageCache.ImageCacheParams cacheParams;
    protected boolean paused = false;
    private final Object mPauseWorkLock = new Object();
    /**
     * Constructor of <code>ImageWorker</code>.
     *
     */
    protected ImageWorker(Context context) {
        resources = context.getResources();
    }

    // Decodes the given drawable resource; the result is not kept.
    public void loadResourceBitmap(int resId) {
        BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Waiters on mPauseWorkLock are woken only when unpausing, never when pausing.
     */
    public void setPaused(boolean paused){
        synchronized (mPauseWorkLock){
            this.paused = paused;
            if(!this.paused){
                mPauseWorkLock.notifyAll();
            }
        }

    }


    protected void closeCache() {
        if (cache != null) {
            cache.close();
            cache = null;
        }
    }

    public void flush() {
        // Message code 2 selects flushCache in CacheTask; the work runs off the calling thread.
        new CacheTask().execute(2);
    }

    protected void flushCache() {
        if (cache != null) {
            cache.flush();
        }
    }

    protected void initCache() {
        if (cache != null) {
            cache.initCache();
        }
    }

    /**
     * Adds an {@link ImageCache} to this {@link ImageWorker} to handle disk and memory bitmap
     * caching.
     *
     * @param fragmentManager
     * @param cacheParams     The cache parameters to use for the image cache.
     */
    public void attachCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        // Replaces any cache attached earlier without closing it.
        this.cacheParams = cacheParams;
        cache = ImageCache.getInstance(fragmentManager, this.cacheParams);
        // Message code 1 runs initCache in the background once the cache is attached.
        new CacheTask().execute(1);
    }

    /**
     * Only resumes paused work; the given flag is not used.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        setPaused(false);


    }

    protected void clearCache() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    /**
     * Closes the cache on a background thread.
     */
    public void shutdown() {
        // Message code 3 runs closeCache; calls made after this are not blocked and may find the
        // caches null.
        new CacheTask().execute(3);
    }

    /**
     * Runs the cache operation selected by its message code in the background:
     * 0 clear, 1 init, 2 flush, 3 close.
     */
    protected class CacheTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // params[0] must be an Integer; any other type throws ClassCastException, and an
            // unknown code does nothing.
            switch ((Integer) params[0]) {
                case 0:
                    clearCache();
                    break;
                case 1:
                    initCache();
                    break;
                case 2:
                    flushCache();
                    break;
                case 3:
                    closeCache();
                    break;
            }
            return null;
        }
    }


}
