package jp.co.norlarel.mamedroid.fudemameapp.image;

import android.content.Context;

/**
 * A simple subclass of {@link ImageWorker} that is given a target image size.
 */
public class ImageResizer extends ImageWorker {

    /**
     * Initialize providing a single target image size (used for both width and height);
     * @param context
     * @param imageSize
     */


    public ImageResizer(Context context, int imageSize){
        super(context);
        setImageSize(imageSize);
    }

    public void setImageSize(int size){
        // Square target: the same value is used for width and height.
        setImageDimensions(size, size);
    }

    /**
     * Stores nothing, so the target size has no effect here.
     */
    public void setImageDimensions(int width, int height){

    }


}
