/*
 * Handles client and external id pairs attached to records: it reads them from server JSON and
 * generates fresh ones for new records.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import com.google.gson.GsonBuilder;

import jp.co.norlarel.mamedroid.fudemameapp.api.http.ApiClient;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalIds extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ExternalIds {

	public ExternalIds(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ExternalIds externalIds) {
		super(externalIds);
	}

	/**
	 * The JSON "id" is taken out before Gson runs so it does not land in the entity's own id
	 * field; it is kept as extId instead, or an empty string when absent. The caller's JSONObject
	 * loses its "id" key.
	 */
	public static ExternalIds fromJson(JSONObject jsonObject){
		if (jsonObject == null) return null;
		String extId = jsonObject.optString("id");
		jsonObject.remove("id");
		GsonBuilder jsonHelper = new GsonBuilder();
		jsonHelper.disableHtmlEscaping();
		ExternalIds externalId =  new ExternalIds(jsonHelper.create().fromJson(jsonObject.toString(), jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ExternalIds.class));
		externalId.setExtId(extId);
		return externalId;
	}

	/**
	 * Builds a new pair from this app's client id and a freshly generated id.
	 */
	public static JSONObject generater() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("client_id", ApiClient.CLIENT_ID);
		jo.put("id", CommonUtils.generateId());

		return jo;
	}
}
