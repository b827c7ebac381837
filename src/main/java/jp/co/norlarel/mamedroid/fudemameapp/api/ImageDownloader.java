/*
 * Downloads one image over HTTP into a local file on a background thread and reports progress, the
 * saved path or cancellation to a DownloadListener. doInBackground expects three strings (source,
 * target directory and file name) and chooses direct or prefixed download by mode. Both routes
 * stream the body in 1024-byte chunks and publish the bytes written against the reported length.
 * They return the file path, or an empty string on any failure.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class ImageDownloader extends BackgroundTask<String, Integer, String> {
	private static final int MAX_BUFFER_SIZE = 1024;
	
	/**
	 * Any other mode value makes doInBackground prepend EditorUtils.getContentsUrl() to the
	 * source.
	 */
	private static final int MODE_DIRECT		= 1;
	
	private DownloadListener listener	= null ;
	
	private int mode	= MODE_DIRECT;
	
	public ImageDownloader(DownloadListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
		if(listener != null) listener.onCancelled();
	}

	protected void clearListener(){
		this.listener	= null ;
	}
	
	@Override
	protected void finalize() throws Throwable{
		try{
			super.finalize();
		} finally{
			clearListener();
		}
	}
	
	/**
	 * Works like downloadDirect, except that the source is appended to the content base URL and
	 * any status other than 200 returns an empty string before a file is opened.
	 */
	private synchronized String downloadWithPrefix(String... params){
		String fromUrl	= EditorUtils.getContentsUrl() + params[0];
		String toDir	= params[1];
		String thumbFileName= params[2];
		
		if (isCancelled()) {
			return "";
		}
		
		try{
			URL imgUrl	= new URL(fromUrl);
			HttpURLConnection con =
					(HttpURLConnection)imgUrl.openConnection();
			con.connect() ;

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "" ;
			}
			int fileSize	= con.getContentLength();
			InputStream is	= new BufferedInputStream(imgUrl.openStream());

			String imgFileName = toDir + thumbFileName;
			FileOutputStream fos = new FileOutputStream(imgFileName);
			byte[] buf = new byte[MAX_BUFFER_SIZE];
			int len = 0;
			long totalLen = 0;
			while((len = is.read(buf)) != -1 && !isCancelled()) {
				totalLen = totalLen + len ;
				publishProgress((int)totalLen, fileSize) ;
				fos.write(buf, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
			
			if(isCancelled() == true) {
				EditorUtils.deleteFile(imgFileName) ;
			}
			return imgFileName;
		}catch (Exception ignored){
		}
		
		return "";
	}
	
	public void setMode(int mode) {
		this.mode	= mode;
	}
	
	private synchronized String downloadDirect(String... params) {
		String fromUrl	= params[0];
		String toDir	= params[1];
		String thumbFileName= params[2];

		if (isCancelled()) {
			return "";
		}
		
		try{
			URL imgUrl	= new URL(fromUrl);
			HttpURLConnection con =
					(HttpURLConnection)imgUrl.openConnection();
			con.connect() ;

			int fileSize	= con.getContentLength();
			InputStream is	= new BufferedInputStream(imgUrl.openStream());

			String imgFileName = toDir + thumbFileName;
			FileOutputStream fos = new FileOutputStream(imgFileName);
			byte[] buf = new byte[MAX_BUFFER_SIZE];
			int len = 0;
			long totalLen = 0;
			// Progress pairs are (bytes so far, content length): a 2500-byte body read in full
			// chunks publishes 1024/2500, 2048/2500 and 2500/2500, and the length is -1 when the
			// server omits it.
			while((len = is.read(buf)) != -1 && !isCancelled()) {
				totalLen = totalLen + len ;
				publishProgress((int)totalLen, fileSize) ;
				fos.write(buf, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
			
			// A cancelled download has its partial file deleted, yet the path is still returned;
			// the base class then calls onCancelled instead of onPostExecute, so onResult never
			// receives it.
			if(isCancelled()) {
				EditorUtils.deleteFile(imgFileName) ;
			}
			return imgFileName;
		}catch (Exception ignored){
		}
		
		return "";
	}

	@Override
	protected String doInBackground(String... params) {
		// Fewer than three parameters yields an empty result without any network access.
		if(params.length < 3) {
			return "" ;
		}
		String fromUrl	= params[0];
		String toDir	= params[1];
		String thumbFileName= params[2];

		if(mode == MODE_DIRECT) {
			return downloadDirect(params) ;
		}else{
			return downloadWithPrefix(params) ;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(listener != null) listener.onProgress(values[0], values[1]) ;
	}

	@Override
	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		if(listener != null) listener.onResult(path) ;
	}

	/** サムネイルダウンロードの完了イベントリスナ。 */
	public interface DownloadListener {
		void onProgress(int progress, int size) ;
		void onResult(String thumbPath) ;
		void onCancelled();
	}

	@Override
	protected void onPreExecute() {
	}
}
