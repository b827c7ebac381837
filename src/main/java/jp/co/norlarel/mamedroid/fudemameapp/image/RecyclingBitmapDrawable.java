/*
 * Counts how often the bitmap is displayed and cached, and recycles it once both counts are zero
 * or below, the cached flag is set, and the bitmap is present and not yet recycled; every count
 * change is followed by that check.
 */
package jp.co.norlarel.mamedroid.fudemameapp.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {

    private boolean cached;
    private int cacheCount;
    private int displayCount;

    private synchronized boolean hasValidBitmap(){
        Bitmap bitmap = getBitmap();
        return bitmap !=null && !bitmap.isRecycled();
    }

    public void setDisplayed(boolean displayed){
        synchronized (this){
            if(displayed){
                displayCount++;
            }else{
                displayCount --;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused(){
        if(displayCount<=0 && cacheCount<=0 && cached && hasValidBitmap()){
            getBitmap().recycle();
        }
    }
}
