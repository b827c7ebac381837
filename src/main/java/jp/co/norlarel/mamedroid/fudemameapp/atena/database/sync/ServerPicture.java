/*
 * Builds a picture from a server JSON item, keeping id as a separate server id and copying source,
 * thumb_size, image_size and exif. The other fields come from Pictures.fromJson on the same object
 * after id and source are removed from it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerPicture extends Pictures {
    private String serverId;

    public static ServerPicture fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        // optString returns "" for a missing key, so both values are never null.
        String id = jsonObject.optString("id");
        String source = jsonObject.optString("source");
        // This changes the caller's JSON object, and Pictures.fromJson then sees neither key.
        jsonObject.remove("id");
        jsonObject.remove("source");

        Pictures pictures = Pictures.fromJson(jsonObject);

        ServerPicture serverPicture = new ServerPicture();
        serverPicture.setServerId(id);
        serverPicture.setSource(source);
        // Only these three fields are copied from the parsed Pictures; any others it set are
        // dropped.
        serverPicture.thumb_size = pictures.getThumb_size();
        serverPicture.image_size = pictures.getImage_size();
        serverPicture.exif = pictures.getExif();

        return serverPicture;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
