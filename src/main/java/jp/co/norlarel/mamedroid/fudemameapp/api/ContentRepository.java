/*
 * Fetches category and content lists as JSON, and downloads design packages and illustrations into
 * app storage. Each load runs on a new thread, and its results return through a main-looper
 * Handler. Listeners are read on the main thread at delivery time, so a listener set after a call
 * has started still gets that call's result. The cancelled flag is never reset, so after cancel()
 * this repository delivers nothing further and a new one is needed. Keywords and year are read
 * when a load is called and built into its URL at that moment.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryItem;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.ContentItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Client of the content server at EditorUtils.getContentsUrl():
 * "categories?keyword=K1,K2&year=Y" (JSON array of categories), "list?category=ID&keyword=..&year=Y"
 * (JSON array of contents) and the files named in them (thumbnails, design packages as zips,
 * illustrations). Each load runs on its own thread; every callback runs on the main thread, and
 * none follows cancel().
 */
public class ContentRepository {

	/**
	 * Read buffer size, and so the largest step a single onProgress can report.
	 */
	private static final int BUFFER_SIZE = 8192;

	public interface CategoryListener {
		/** The categories, or null with a message when they could not be loaded. */
		void onCategoriesLoaded(ArrayList<CategoryItem> items, String errorMessage);
	}

	public interface ContentsListener {
		/** The contents, or null when they could not be loaded. */
		void onContentsLoaded(ArrayList<ContentItem> items);
	}

	/**
	 * A download: onProgress(bytes just read, bytes in all) while it runs, onStarted() once the
	 * content is here and is being opened (at once for a cached one), then onFinished(local path),
	 * "" when it failed.
	 */
	public interface ContentCallback {
		void onStarted();
		void onProgress(int progress, int all);
		void onFinished(String path);
	}

	/** Same calls as ContentCallback, for an illustration. */
	public interface DownloadCallback {
		void onStarted();
		void onProgress(int progress, int all);
		void onFinished(String path);
	}

	private final Context context;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread the loads run
	 * on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<String> keywords = new ArrayList<>();
	private String year = "";
	/**
	 * Volatile because cancel() writes it on the calling thread while worker threads read it.
	 */
	private volatile boolean cancelled = false;

	private CategoryListener categoryListener = null;
	private ContentsListener contentsListener = null;
	private ContentCallback contentCallback = null;
	private DownloadCallback downloadCallback = null;

	public ContentRepository(Context context) {
		// Only the application context is kept; it is used for the files folder and for strings.
		this.context = context.getApplicationContext();
	}

	/** Replaces the keywords with this one. */
	public void setKeyword(String keyword) {
		keywords.clear();
		addKeyword(keyword);
	}

	/** Adds a keyword; the server matches a category whose kind or year is one of them. Empty ones are left out. */
	public void addKeyword(String keyword) {
		if (keyword != null && !keyword.isEmpty()) {
			keywords.add(keyword);
		}
	}

	public void setYear(String year) {
		// Null becomes "", so the query still sends "year=".
		this.year = year == null ? "" : year;
	}

	public void setYear(int year) {
		this.year = String.valueOf(year);
	}

	public void setCategoryListener(CategoryListener listener) {
		this.categoryListener = listener;
	}

	public void setContentsListener(ContentsListener listener) {
		this.contentsListener = listener;
	}

	public void setContentCallback(ContentCallback callback) {
		this.contentCallback = callback;
	}

	public void setDownloadCallback(DownloadCallback callback) {
		this.downloadCallback = callback;
	}

	/** Stops the running load: no callback follows, and a download in progress leaves no file. */
	public void cancel() {
		// The flag is what stops posts already queued; nulling the listeners alone would not drop
		// them.
		cancelled = true;
		categoryListener = null;
		contentsListener = null;
		contentCallback = null;
		downloadCallback = null;
	}

	/** The categories of the keywords and the year, to the CategoryListener. */
	public void loadCategories() {
		// The URL, with the current keywords and year, is fixed before the thread starts.
		final String url = EditorUtils.getContentsUrl() + "categories?" + query();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CategoryItem> items = null;
				try {
					// Any failure, whether network, a non-200 status or bad JSON, lands in the
					// catch and yields null; a list half-parsed is thrown away.
					JSONArray array = new JSONArray(readText(url));
					items = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						CategoryItem item = new CategoryItem();
						item.setName(object.optString("name"));
						item.setTitle(object.optString("title"));
						item.setDescription(object.optString("description"));
						item.setOrder(object.optInt("order"));
						// A missing "visible" counts as true; other missing fields become "", 0 or
						// false.
						item.setVisible(object.optBoolean("visible", true));
						item.setLocked(object.optBoolean("locked"));
						item.setImage(object.optString("image"));
						JSONArray skus = object.optJSONArray("skus");
						// "skus" is optional; without it the loop does not run.
						for (int j = 0; skus != null && j < skus.length(); j++) {
							item.addSku(skus.getString(j));
						}
						items.add(item);
					}
				} catch (Exception e) {
					items = null;
				}
				final ArrayList<CategoryItem> result = items;
				// The message is non-empty only on failure.
				final String message = result == null ? context.getString(R.string.message_content_load_failed) : "";
				post(new Runnable() {
					@Override
					public void run() {
						if (categoryListener != null) {
							categoryListener.onCategoriesLoaded(result, message);
						}
					}
				});
			}
		}).start();
	}

	/** The contents of a category, to the ContentsListener. */
	public void loadContentList(String categoryId) {
		// A null category is sent as empty; the id is URL-encoded.
		final String url = EditorUtils.getContentsUrl() + "list?category=" + Uri.encode(categoryId == null ? "" : categoryId) + "&" + query();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ContentItem> items = null;
				try {
					JSONArray array = new JSONArray(readText(url));
					items = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						ContentItem item = new ContentItem();
						item.setContentId(object.optString("id"));
						item.setContentPath(object.optString("contentPath"));
						item.setImagePath(object.optString("imagePath"));
						item.setImageKey(object.optString("imageKey"));
						item.setImageSource(object.optString("imageSource"));
						item.setImageVariant(object.optString("imageVariant"));
						item.setImageOption(object.optInt("imageOption"));
						items.add(item);
					}
				} catch (Exception e) {
					items = null;
				}
				final ArrayList<ContentItem> result = items;
				post(new Runnable() {
					@Override
					public void run() {
						if (contentsListener != null) {
							contentsListener.onContentsLoaded(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A design: its package (a zip at contentPath) is downloaded once and unpacked into a folder of
	 * its own; the ContentCallback gets that folder ("/" at the end), which holds
	 * "<name>/<name>.json" and its images. A folder already unpacked is given at once.
	 */
	public void loadCachedContent(String contentId, final String contentPath) {
		// One folder per contentId; getContentsDir creates the parent folders first.
		final File dir = new File(getContentsDir() + "design/" + contentId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An existing folder means the design is already unpacked. Unpacking goes into
				// ".part" and is renamed only when complete, so a half-unpacked folder never looks
				// cached.
				if (!dir.isDirectory()) {
					File zip = new File(dir.getPath() + ".zip");
					File part = new File(dir.getPath() + ".part");
					// Clears a ".part" folder left from an interrupted run before unpacking again.
					EditorUtils.deletePath(part.getPath());
					// unzip runs only when the download succeeded.
					if (download(EditorUtils.getContentsUrl() + contentPath, zip, true) && unzip(zip, part)) {
						part.renameTo(dir);
					}
					// Cleanup always runs: after a successful rename the ".part" folder is gone
					// already, and the zip is never kept.
					EditorUtils.deletePath(part.getPath());
					zip.delete();
					// A cancel sends no callback, not even the failure.
					if (cancelled) {
						return;
					}
				}
				if (dir.isDirectory()) {
					// Both posts are queued in order on one handler, and each passes through post,
					// so a cancel between them drops whatever has not yet run.
					postStarted(true);
					postFinished(true, dir.getPath() + "/");
				} else {
					// Failure gives "" with no onStarted before it.
					postFinished(true, "");
				}
			}
		}).start();
	}

	/**
	 * An illustration: the image at imagePath is downloaded once into the contents folder; the
	 * DownloadCallback gets its file.
	 */
	public void loadContent(String contentId, final String imagePath) {
		// The last path segment names the file: "img/a.png" is saved as "<contentId>_a.png"; with
		// no '/', lastIndexOf gives -1 and the whole path is used.
		String name = imagePath.substring(imagePath.lastIndexOf('/') + 1);
		final File file = new File(getContentsDir() + "illust/" + contentId + "_" + name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An existing file counts as cached; download writes through ".part", so a partial
				// file never has the final name.
				if (!file.exists() && !download(EditorUtils.getContentsUrl() + imagePath, file, false)) {
					if (!cancelled) {
						postFinished(false, "");
					}
					return;
				}
				postStarted(false);
				postFinished(false, file.getPath());
			}
		}).start();
	}

	/** Where downloaded designs and illustrations are kept. */
	private String getContentsDir() {
		// Both subfolders are ensured on every call.
		String dir = context.getFilesDir().getPath() + "/contents/";
		EditorUtils.ensureDir(dir + "design/", true);
		EditorUtils.ensureDir(dir + "illust/", true);
		return dir;
	}

	/** "keyword=K1,K2&year=Y". */
	private String query() {
		// The keywords are joined with commas and encoded as one value, so keywords "a" and "b"
		// with an empty year give "keyword=a%2Cb&year=".
		StringBuilder joined = new StringBuilder();
		for (String keyword : keywords) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(keyword);
		}
		return "keyword=" + Uri.encode(joined.toString()) + "&year=" + Uri.encode(year);
	}

	/** The body of a GET of url (UTF-8); any status but 200 is an IOException. */
	static String readText(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The status is checked before the stream is read; any status other than 200 becomes
			// an IOException.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + con.getResponseCode());
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			EditorUtils.copyStream(in, out);
			in.close();
			// Always decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Downloads url into file (through a ".part" file), reporting each read to the design's or the
	 * illustration's callback. False on an error or a cancel, which leave no file.
	 */
	private boolean download(String url, File file, final boolean design) {
		File part = new File(file.getPath() + ".part");
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Can be -1 when the server gives no length; it is passed on unchanged as "all".
			final int all = con.getContentLength();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[BUFFER_SIZE];
			int length;
			// The flag is checked before each read, so a cancel stops the loop after the current
			// chunk.
			while (!cancelled && (length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				// Bytes of this read only, not a running total; callers add the steps up.
				final int step = length;
				post(new Runnable() {
					@Override
					public void run() {
						if (design && contentCallback != null) {
							contentCallback.onProgress(step, all);
						} else if (!design && downloadCallback != null) {
							downloadCallback.onProgress(step, all);
						}
					}
				});
			}
			out.close();
			in.close();
			// A cancel or a failed rename gives false, and the finally block then removes the part
			// file.
			return !cancelled && part.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on every path; after a successful rename nothing is left at this path.
			part.delete();
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** Unpacks the zip into dir. */
	private static boolean unzip(File zip, File dir) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				// An entry whose canonical path falls outside dir, such as "../x", fails the whole
				// unzip, so the design is not used.
				if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made for files whose folders have no entries of their own.
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					// The ZipInputStream yields only the current entry's bytes, so each file gets
					// just its own content.
					EditorUtils.copyStream(in, out);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void postStarted(final boolean design) {
		post(new Runnable() {
			@Override
			public void run() {
				// The design flag chooses ContentCallback; otherwise DownloadCallback is used.
				if (design && contentCallback != null) {
					contentCallback.onStarted();
				} else if (!design && downloadCallback != null) {
					downloadCallback.onStarted();
				}
			}
		});
	}

	private void postFinished(final boolean design, final String path) {
		post(new Runnable() {
			@Override
			public void run() {
				if (design && contentCallback != null) {
					contentCallback.onFinished(path);
				} else if (!design && downloadCallback != null) {
					downloadCallback.onFinished(path);
				}
			}
		});
	}

	/** Runs on the main thread unless cancelled by then. */
	private void post(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread when the runnable runs, so work queued before
				// cancel() is dropped too.
				if (!cancelled) {
					runnable.run();
				}
			}
		});
	}
}
