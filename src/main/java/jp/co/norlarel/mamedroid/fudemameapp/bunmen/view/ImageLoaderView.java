/*
 * Loads one content item's image into a caller-supplied ImageView and shows a caller-supplied
 * ProgressBar until the load reports completion. loadImage tags the view with the item's image key
 * and cancels any earlier loader before starting a new one, so one view has at most one live task.
 * release and finalize cancel that task and drop both view references. Both views must be assigned
 * before loadImage is called.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.co.norlarel.mamedroid.fudemameapp.designselect.ContentItem;
import jp.co.norlarel.mamedroid.fudemameapp.api.ImageLoader;

/**
 * 画像を読み込んで表示するクラス。
 *
 */
public class ImageLoaderView {

    /** 画像読み込み用。 */
    private ImageLoader imageLoader = null;

    /**
     * Public so the owner assigns it directly; its tag holds the image key it was last asked to
     * show.
     */
    public ImageView imageView = null;
    public ProgressBar progressBar = null;


    /**
     * Only drops the reference; the bar's current visibility is left as it is.
     */
    public void clearProgress(){
        if(progressBar != null) {
            progressBar = null;
        }
    }

    /**
     * This method is responsible for deallocating resources.
     */
    public void release() {
        clearProgress();

        cancelLoader();

        if(imageView != null) {
            imageView = null;
        }
    }

    public void startLoader(){
        // Cancels the previous task before replacing it, so a reused view never keeps two loaders.
        cancelLoader();
        imageLoader = new ImageLoader();
    }
    public void stopLoading(){
        cancelLoader();
    }
    public void cancelLoader() {
        if(imageLoader != null) {
            imageLoader.cancelTask();
            imageLoader = null;
        }
    }

    /**
     * このメソッドは、インスタンスが最後に削除整理され
     * ガベージコレクタが実行されるようにされているときに、暗黙のうちに呼び出されます。
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            release();
        }
    }

    public void loadImage(Context mContext,ContentItem item) {
        // With no tag, or the same key again, the current bitmap stays. A recycled view tagged "a"
        // and asked for "b" is blanked first, so the old picture does not show while "b" loads.
        if(imageView.getTag() != null && !imageView.getTag().equals(item.getImageKey())){
            imageView.setImageBitmap(null);
        }
        imageView.setTag(item.getImageKey());

        startLoader();
        imageLoader.setListener(new ImageLoader.LoadListener() {

            @Override
            public void onLoaded(String url) {
                // The only place the bar is hidden, so it stays visible until the loader reports
                // completion.
                progressBar.setVisibility(View.GONE);
            }
        });

        // 画像の読み込みを開始
        progressBar.setVisibility(View.VISIBLE);
        imageLoader.load(mContext,item.getImageKey(),item.getImageSource(),item.getImageVariant(), imageView, item.getImageOption());

    }

}
