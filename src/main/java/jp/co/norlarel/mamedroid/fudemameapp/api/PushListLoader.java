/*
 * Fetches the notice list as a BackgroundTask. doInBackground downloads the JSON array and parses
 * it into InformationItem objects. onPostExecute then hands the list, or null, to the listener if
 * one is still set.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.designselect.InformationItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Loads the notice list (お知らせ) from the notice server: a JSON array of {"title","url","date"}
 * at EditorUtils.getBaseUrl() + "/notices", the date as yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'.
 * The listener gets the items on the main thread, or null when the list could not be read.
 */
public class PushListLoader extends BackgroundTask<Void, Void, ArrayList<InformationItem>> {

	public interface ListListener {
		void onListLoaded(ArrayList<InformationItem> items);
	}

	private ListListener listener = null;

	public PushListLoader(Context context) {
		super();
	}

	public void setListener(ListListener listener) {
		this.listener = listener;
	}

	public void loadList() {
		execute();
	}

	/** No callback follows a cancel. */
	public void cancel() {
		setCancelled(true);
		// Dropping the listener is what keeps onPostExecute silent after cancel(), since it checks
		// only for a listener.
		this.listener = null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<InformationItem> doInBackground(Void... params) {
		try {
			JSONArray array = new JSONArray(ContentRepository.readText(EditorUtils.getBaseUrl() + "/notices"));
			ArrayList<InformationItem> items = new ArrayList<>();
			// Items keep the array's order; a missing key becomes "" through optString, while an
			// element that is not an object throws, and the whole result becomes null.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				InformationItem item = new InformationItem();
				item.title = object.optString("title");
				item.url = object.optString("url");
				// The date is kept as the server's text and is not parsed here.
				item.date = object.optString("date");
				items.add(item);
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<InformationItem> items) {
		if (listener != null) {
			listener.onListLoaded(items);
		}
	}
}
