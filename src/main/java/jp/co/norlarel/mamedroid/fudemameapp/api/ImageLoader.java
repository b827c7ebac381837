/*
 * Shows a thumbnail in an ImageView, reusing a cached PNG under the app's thumbnail directory when
 * that file decodes. Otherwise it downloads the file there through an ImageDownloader, whose
 * result is fed back into showImage. Only one download is tracked per loader, and starting a load
 * cancels the previous one.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class ImageLoader {
	Context context	= null ;
	ImageView imageView	= null;
	String tag	= "";

	ImageDownloader task	= null;
	
	private LoadListener listener		= null;
	
	public void setListener(LoadListener listener){
		this.listener = listener;
	}
	
	public void cancelTask() {
		if(task != null){
			task.setCancelled(true);
			task = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable{
		try{
			super.finalize();
		} finally{
			reset();
		}
	}

	protected void reset(){
		listener	= null;
		context		= null;
		imageView	= null;
		cancelTask();
	}
	
	public void load(
			final Context context,
			String tag,
			String thumbDir,
			String order_z,
			ImageView imageView,
			final int mode) {
		this.context	= context;
		this.imageView	= imageView ;
		this.tag		= tag;
		
		cancelTask();
		task = new ImageDownloader(new ImageDownloader.DownloadListener(){

			@Override
			public void onProgress(int progress, int size) {
			}

			@Override
			public void onResult(String path) {
				showImage(path);
			}

			@Override
			public void onCancelled() {
			}
		});

		EditorUtils.ensureDir(EditorUtils.getThumbDir(context), true);
		// The cache name joins the two keys, so thumbDir "a" and order_z "3" give a_3.png inside
		// the local thumbnail directory.
		String thumbPath = thumbDir + "_" + order_z + ".png";
		String localDir = EditorUtils.getThumbDir(context);
		if(EditorUtils.fileExists(EditorUtils.getThumbDir(context)+thumbPath)){
			if(showImage(localDir+thumbPath)){
				return;
			}
		}
		task.setMode(mode);
		// タグをダウンロード元として渡す
		task.execute(new String[]{tag ,localDir ,thumbPath});
	}

	public boolean showImage(String path) {
		try {
			// The bitmap is set only while the view's tag still equals this load's tag, so a view
			// reused for another item is left alone. False is returned only when that matching
			// view's file fails to decode, and exceptions are swallowed with true returned.
			if(this.imageView != null && this.imageView.getTag().equals(this.tag)) {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				if(bmp != null) {
					this.imageView.setImageBitmap(bmp);
				}else {
					return false;
				}
			}
			if(listener != null){
				listener.onLoaded(path);
			}
		}catch(Exception e) {
		}
		return true;
	}
	
	public interface LoadListener{
		void onLoaded(String filePath);
	}
}
