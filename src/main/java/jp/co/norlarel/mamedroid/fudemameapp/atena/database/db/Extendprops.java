/*
 * Handles a contact's extended property rows: it builds them from server JSON with Gson and writes
 * them to the local greenDAO table through DataManager's session.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class Extendprops extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Extendprops {

	public Extendprops() {
	}

	public Extendprops(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Extendprops extendprops) {
		super(extendprops);
	}

	/**
	 * Null input gives null; otherwise Gson fills the base entity and the copy constructor wraps
	 * it. The two-argument overload then stamps the contact id.
	 */
	public static Extendprops fromJson(JSONObject jsonObject) {
		if (jsonObject == null) return null;

		GsonBuilder jsonHelper = new GsonBuilder();
		jsonHelper.disableHtmlEscaping();
		jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Extendprops extendprops = jsonHelper.create().fromJson(jsonObject.toString(), jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Extendprops.class);

		return new Extendprops(extendprops);
	}

	public static Extendprops fromJson(JSONObject jsonObject, String contactId) {
		Extendprops extendprops = fromJson(jsonObject);
		if (extendprops != null) {
			extendprops.setContacts_id(contactId);
		}
		return extendprops;
	}

	public Long insert(Context context){
		return DataManager.getInstance(context).getDaoSession().getExtendpropsDao().insert(this);
	}

	public void delete(Context context){
		DataManager.getInstance(context).getDaoSession().getExtendpropsDao().delete(this);
	}

	public void update(Context context){
		DataManager.getInstance(context).getDaoSession().getExtendpropsDao().update(this);
	}

	/**
	 * An empty contacts_id means the row is new, so contactId is assigned first and the inserted
	 * row is linked. A non-empty one leads to an update of the existing row as it is.
	 */
	public void checkInsertOrUpdate(Context context, String contactId){
		if (!TextUtils.isEmpty(getContacts_id())){
			update(context);
		} else {
			//IDを設定する
			setContacts_id(contactId);
			insert(context);
		}
	}

}
