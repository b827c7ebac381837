/*
 * Uploads contact pictures whose image key is still empty and writes the server's id and source
 * back into each one. Both entry points store the listener, call uploadPicture for each face
 * picture and listed picture with an empty key, and finish at once if none started. uploadPicture
 * records a temporary key in pendingIds, sends the picture's file path through
 * ApiClient.uploadTempPhoto, and removes the key when the reply arrives. When pendingIds is empty
 * the listener gets results, which hold the non-null response bodies. The listener is called
 * without a null check, so both entry points need a non-null one.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.api.http.ApiClient;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api.ApiResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoManager {

    private CompletionListener task;
    /**
     * Temporary keys for uploads in flight. Duplicates are allowed, and each remove drops one
     * occurrence.
     */
    private final ArrayList<String> pendingIds = new ArrayList<>();
    private final JSONArray results = new JSONArray();

    public void uploadPendingPictures(Context context, List<ContactSyncPair> pairs, CompletionListener task) {
        this.task = task;

        for (ContactSyncPair pair : pairs) {
            // Tải ảnh mặt
            if (pair.updated.mFacePictures != null && TextUtils.isEmpty(pair.updated.mFacePictures.getImage())) {
                uploadPicture(context, pair.updated.mFacePictures);
            }

            // Tải ảnh
            if (pair.updated.mPictures != null) {
                for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures pictures : pair.updated.mPictures) {
                    if (TextUtils.isEmpty(pictures.getImage())) {
                        uploadPicture(context, pictures);
                    }
                }
            }
        }

        // If nothing was queued, the listener fires immediately with the results gathered so far.
        if (pendingIds.size() == 0) {
            this.onUploadFinished("", null);
        }
    }

    /**
     * Same selection as uploadPendingPictures, applied to plain contacts instead of pairs.
     */
    public void uploadContacts(Context context, List<AppContacts> contacts, CompletionListener task) {
        this.task = task;

        for (AppContacts contact : contacts) {
            // Tải ảnh mặt
            if (contact.mFacePictures != null && TextUtils.isEmpty(contact.mFacePictures.getImage())) {
                uploadPicture(context, contact.mFacePictures);
            }

            // Tải ảnh
            if (contact.mPictures != null) {
                for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures pictures : contact.mPictures) {
                    if (TextUtils.isEmpty(pictures.getImage())) {
                        uploadPicture(context, pictures);
                    }
                }
            }
        }

        if (pendingIds.size() == 0) {
            this.onUploadFinished("", null);
        }
    }

    private void onUploadFinished(String id, JSONObject responseBody) {
        if (responseBody != null) {
            results.put(responseBody);
        }
        // Removing "" when nothing was queued leaves the list empty, so the listener still fires.
        pendingIds.remove(id);

        if (pendingIds.size() == 0) {
            Log.d("UploadPhotoManager", "DONE DOWNLOAD");
            task.onComplete(results);
        }
    }

    private void uploadPicture(Context context, Pictures pictures) {
        // Both callers pass only pictures with an empty image, so the key is the local id when set
        // (for example, 42 gives "42") and otherwise the current time in milliseconds. Two id-less
        // pictures in the same millisecond share a key, but the counts still balance because each
        // reply removes one copy.
        String tempId = "";
        if(TextUtils.isEmpty(pictures.getImage())) {
            if(pictures.getId() != null) {
                tempId = pictures.getId().toString();
            } else {
                tempId = "" + System.currentTimeMillis();
            }
        } else {
            tempId = "" + System.currentTimeMillis();
        }

        // Added before the request so the reply's remove matches it.
        pendingIds.add(tempId);
        String finalTempId = tempId;
        ApiClient.getInstance().uploadTempPhoto(context, FudemameUserManager.getInstance().getAccessToken(context), pictures.getPath_image(), "source", new ApiResponseListener() {
                    @Override
                    public void response(JSONArray items, JSONObject responseBody) {
                        // Items are applied only when the reply has no body. If several items come
                        // back, the last one's id and source win.
                        if (responseBody == null) {
                            for (int i = 0; i < items.length(); i++) {

                                JSONObject photoJSON = null;
                                try {
                                    photoJSON = items.getJSONObject(i);
                                    ServerPicture picture = ServerPicture.fromJson(photoJSON);
                                    // Once the server id is stored as the image, later passes skip
                                    // this picture because its key is no longer empty.
                                    pictures.setImage(picture.getServerId());
                                    pictures.setSource(picture.getSource());
                                    Log.d("UploadPhotoManager", "JSON FILE " + photoJSON.toString() + ", PHoto ID " + pictures.getImage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Reached on every reply, so the pending entry is cleared even when items
                        // failed to parse.
                        onUploadFinished(finalTempId, responseBody);
                    }

                });
    }

    /**
     * Receives the accumulated response bodies once every upload has replied.
     */
    public interface CompletionListener {
        void onComplete(JSONArray results);
    }
}
