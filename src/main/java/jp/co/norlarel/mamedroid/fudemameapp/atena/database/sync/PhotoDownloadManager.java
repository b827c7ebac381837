/*
 * Downloads contact pictures and reports once every download it started has answered. Each entry
 * point stores the listener and, for each picture to fetch, adds its image key to pendingUrls and
 * requests it through ApiClient.uploadPhoto with a DownloadCallback. Each callback saves the bytes
 * through the picture and removes its key. When the list empties, the listener gets results, which
 * hold the non-null error objects the callbacks passed in. results and totalSize are never reset,
 * so they keep growing across calls on one instance.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norlarel.mamedroid.fudemameapp.api.http.ApiClient;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDownloadManager {

    /**
     * Overwritten by each entry-point call; onDownloadFinished notifies whichever listener was
     * stored last.
     */
    private CompletionListener task;
    /**
     * May contain duplicates; each remove drops only one occurrence, so every add must be matched
     * by exactly one callback.
     */
    private final ArrayList<String> pendingUrls = new ArrayList<>();
    private final JSONArray results = new JSONArray();

    /**
     * Sum of the Content-Length values of successful downloads; it is used only in the completion
     * log.
     */
    private int totalSize = 0;

    @SuppressLint("UseSparseArrays")
    public void mergeAndDownloadPictures(Context context, List<ContactSyncPair> pairs, boolean isServer, CompletionListener task) {
        this.task = task;

        for (ContactSyncPair pair : pairs) {
            // Left empty unless isServer, in which case it is the updated contact's id as a string
            // and is passed on to savePicture.
            String contactId = "";
            if (isServer) {
                contactId = pair.updated.getId().toString();
            }

            // Đồng bộ ảnh mặt
            if (pair.current.mFacePictures != null) {
                boolean download = false;
                // If the updated face picture has the same image key (ignoring case), current
                // takes over the updated object and nothing is fetched. A missing updated face, a
                // null key or a different key all trigger a download.
                if(pair.updated.mFacePictures != null && pair.updated.mFacePictures.getImage() != null && pair.updated.mFacePictures.getImage().equalsIgnoreCase(pair.current.mFacePictures.getImage())) {
                    download = false;

                    pair.current.mFacePictures = pair.updated.mFacePictures;
                } else {
                    download = true;
                }

                if (download) {
                    // downloadPicture sends getContacts_server_id to the API, so current's contact
                    // id is stamped on first.
                    pair.current.mFacePictures.setContacts_server_id(pair.current.getContacts_id());
                    downloadPicture(context, pair.current.mFacePictures, contactId, isServer);
                }

            }

            // Đồng bộ danh sách ảnh
            Map<Long, String> imgImages = new HashMap<>();
            // Maps each position in updated.mPictures (0, 1, 2, …) to its image key, so a match
            // below can be turned back into a list index.
            if (pair.updated.mPictures != null) {
                long videoId = 0;
                for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures image : pair.updated.mPictures) {
                    imgImages.put(videoId, image.getImage());

                    videoId++;
                }
            }

            if (pair.current.mPictures != null) {
                for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures currentPic : pair.current.mPictures) {
                    if (imgImages.containsValue(currentPic.getImage())) {
                        // Lấy ra vị trí
                        int index = 0;
                        // Counts the values visited before the first case-insensitive match, and
                        // uses that count as the position in updated.mPictures.
                        for (String value : imgImages.values()) {
                            if (value.equalsIgnoreCase(currentPic.getImage())) {
                                break;
                            }
                            index++;
                        }

                        // gán id
                        jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures serverPic = pair.updated.mPictures.get(index);

                        // A matched picture takes the server copy's id, path and contact id and is
                        // not downloaded.
                        currentPic.setId(serverPic.getId());
                        currentPic.setPath_image(serverPic.getPath_image());
                        currentPic.setContacts_id(serverPic.getContacts_id());
                    } else {
                        // An unmatched picture gets the contact id stamped on it and its id
                        // cleared before download, so it is treated as a new row.
                        currentPic.setContacts_server_id(pair.current.getContacts_id());
                        currentPic.setId(null);
                        downloadPicture(context, currentPic, contactId, isServer);
                    }
                }
            }
        }

        // If no download started, this finishes at once with an empty key so the listener still
        // fires; removing "" from an empty list does nothing.
        if (pendingUrls.size() == 0) {

            this.onDownloadFinished("", null);

        }
    }

    /**
     * Unlike mergeAndDownloadPictures, this fetches every face picture and every listed picture
     * with no comparison.
     */
    public void downloadContactPictures(Context context, List<AppContacts> listContact, boolean isServer, CompletionListener task) {
        this.task = task;

        for (AppContacts contact : listContact) {
            String contactId = "";
            if (isServer) {
                contactId = contact.getId().toString();
            }

            if (contact.mFacePictures != null) {
                downloadPicture(context, contact.mFacePictures, contactId, isServer);
            }

            if (contact.mPictures != null) {
                for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures currentVideo : contact.mPictures) {
                    downloadPicture(context, currentVideo, contactId, isServer);
                }
            }
        }

        // Same immediate completion as in the merge path when nothing was queued.
        if (pendingUrls.size() == 0) {

            this.onDownloadFinished("", null);

        }
    }

    /**
     * Called once per finished download and once directly when nothing was queued; the listener
     * fires only when the pending list is empty.
     */
    private void onDownloadFinished(String uri, JSONObject responseBody) {
        if (responseBody != null) {
            results.put(responseBody);
        }
        pendingUrls.remove(uri);

        if (pendingUrls.size() == 0) {
            // Integer division gives whole kilobytes; for example, 2,500,000 bytes logs 2441.
            Log.d("DownloadPhotoManager", "DONE DOWNLOAD,  TOTAL SIZE: " + totalSize/1024);
            if (task != null) {
                task.onComplete(results);
            }
        }
    }

    private void downloadPicture(Context context, jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures currentPic, String contactId, boolean isServer) {
        // Pictures without an image key are skipped and never enter the pending list.
        final String uri = currentPic.getImage();
        if (uri != null) {
            // The key is added before the request so that the callback's remove finds it.
            pendingUrls.add(uri);
            ApiClient.getInstance().uploadPhoto(context, FudemameUserManager.getInstance().getAccessToken(context),
                    currentPic.getContacts_server_id(), currentPic.getImage(), new DownloadCallback() {
                        @Override
                        public void onDownloaded(Context context, ByteArrayOutputStream data, JSONObject headers, JSONObject error) {
                            super.onDownloaded(context, data, headers, error);
                            // The bytes are saved only when there is no error and data arrived,
                            // but the pending entry is cleared in every case below.
                            if (error == null && data != null) {

                                String contentType = "";
                                try {
                                    contentType = headers.getString("Content-Type");
                                    // If either header is missing, the JSONException is caught.
                                    // That leaves contentType as "" and skips adding to totalSize.
                                    int contentLength = (int) headers.getLong("Content-Length");

                                    totalSize += contentLength;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // JPEG is the default extension; only "image/png" gives ".png", so
                                // for example "image/gif" is saved as ".JPG".
                                String extension = ".JPG";
                                if (contentType.equalsIgnoreCase("image/jpeg")) {
                                    extension = ".JPG";
                                } else if (contentType.equalsIgnoreCase("image/png")) {
                                    extension = ".png";
                                }

                                currentPic.savePicture(context, data, extension, contactId, isServer);

                                try {
                                    data.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }

                            // The error object, if any, is what ends up in results.
                            onDownloadFinished(uri, error);
                        }
                    });

        }
    }

    /**
     * Receives the accumulated error objects once all downloads have answered.
     */
    public interface CompletionListener {
        void onComplete(JSONArray results);
    }
}
