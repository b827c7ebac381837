/*
 * Holds the record of one saved item (screenshot name, data path, comment text and save time in
 * milliseconds) and formats that save time for display. loadAll reads the stored JSON array
 * through EditorUtils and builds one entry from each object element. The list it returns is in the
 * reverse of the stored order.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class HistoryEntry {
	
	public HistoryEntry() {
		name = "";
		path = "";
		comment = "";
		timestamp = 0;
	}
	
	public String name;
	public String path;
	public String comment;
	public long timestamp;
	
	public String formatDate() {
		String result = "";
		// A zero or negative timestamp counts as unset and gives an empty string.
		if (timestamp <= 0) return result;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		// Calendar.MONTH counts from zero, so March is read as 2 and printed as 3.
		result = cal.get(Calendar.YEAR) + "年" +
				(cal.get(Calendar.MONTH) + 1) + "月" +
				cal.get(Calendar.DATE) + "日";
		return result;
	}

	public String formatTime() {
		String result = "";
		if (timestamp <= 0) return result;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		String min, sec;
		// Minutes and seconds are padded to two digits but the hour is not, so 9:05:03 rather than
		// 09:05:03.
		if(cal.get(Calendar.MINUTE) < 10){
			min = "0" + cal.get(Calendar.MINUTE);
		}else{
			min = "" + cal.get(Calendar.MINUTE);
		}
		if(cal.get(Calendar.SECOND) < 10){
			sec = "0" + cal.get(Calendar.SECOND);
		}else{
			sec = "" + cal.get(Calendar.SECOND);
		}
		result = cal.get(Calendar.HOUR_OF_DAY) + ":" + min + ":" + sec + "作成";
		return result;
	}

	public static List<HistoryEntry> loadAll(Context context) {
		// Stays null when the store has no array. It becomes null again if any element fails to
		// parse. An empty array gives an empty list.
		List<HistoryEntry> result = null;
		try {
			JSONArray json = EditorUtils.loadListItems(context);
			if (json != null) {
				result = new ArrayList<HistoryEntry>();
				HistoryEntry entry;
				JSONObject item;
				for (int i = 0; i < json.length(); i++) {
					// Elements that are not objects are skipped without error.
					if (json.get(i) instanceof JSONObject) {
						item = (JSONObject)json.get(i);
						entry = new HistoryEntry();
						entry.name = EditorUtils.getJsonString(item, EditorUtils.screenshotKey);
						entry.path = EditorUtils.getJsonString(item, EditorUtils.dataPathKey);
						entry.comment = EditorUtils.getJsonString(item, EditorUtils.keyName);
						// getLong throws when the key is missing, and that discards the whole
						// list, not just this entry.
						entry.timestamp = item.getLong(EditorUtils.saveTimeKey);
						// Inserting at the front reverses the stored order.
						result.add(0, entry);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
}
