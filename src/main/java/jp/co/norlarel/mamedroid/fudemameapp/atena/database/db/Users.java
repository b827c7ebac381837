/*
 * Holds a user id and two edit-permission flags, filled from JSON by Gson through the field names
 * and written back out by generater under the same three keys.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Users {
    private String id;
    private boolean allow_edit_address;
    private boolean allow_edit_group;

    /**
     * Returns null for null input; with no other constructor declared, Gson leaves any boolean
     * missing from the JSON as false.
     */
    public static Users fromJson(JSONObject json_object){
        if (json_object == null) {
            return null;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        Users users = builder.create().fromJson(json_object.toString(), Users.class);

        return users;
    }

    /**
     * Builds the object by hand rather than through Gson. org.json's put with a null value removes
     * the key, so an unset id is left out of the result.
     */
    public JSONObject generater() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("allow_edit_address", allow_edit_address);
        jsonObject.put("allow_edit_group", allow_edit_group);
        return jsonObject;
    }

    public String getId() {
        return id;
    }

    public boolean isAllow_edit_address() {
        return allow_edit_address;
    }

    public boolean isAllow_edit_group() {
        return allow_edit_group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAllow_edit_address(boolean allow_edit_address) {
        this.allow_edit_address = allow_edit_address;
    }

    public void setAllow_edit_group(boolean allow_edit_group) {
        this.allow_edit_group = allow_edit_group;
    }
}
