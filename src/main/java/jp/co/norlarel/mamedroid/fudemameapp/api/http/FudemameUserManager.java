/*
 * Keeps the cloud session of the address book in one process-wide instance. Tokens, the profile
 * JSON, the chosen group and the last sync time live only in the default shared preferences, so
 * every Context sees the same values. The user id and email are in-memory copies that only
 * fetchUserProfile and loadProfile fill and logout empties. Network calls go through ApiClient
 * with the stored access token. Each wrapper here stores what the server sent before it calls the
 * caller's callback, so that callback always sees the updated preferences. After a process
 * restart, loadProfile must run before getUserId or getEmail return anything but null.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.GroupNameCard;
import jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account of the cloud address book: OAuth tokens, profile, the selected group and
 * the last sync time, all kept in CommonUtils.getPreferences. Server calls go through ApiClient.
 */
public class FudemameUserManager {

    /**
     * Preference keys; logout removes every one of them, so a key added here also has to be added
     * to logout.
     */
    private static final String KEY_ACCESS_TOKEN = "cloud_access_token";
    private static final String KEY_REFRESH_TOKEN = "cloud_refresh_token";
    private static final String KEY_PROFILE = "cloud_profile";
    private static final String KEY_GROUP = "cloud_group";
    private static final String KEY_GROUP_ID = "cloud_group_id";
    private static final String KEY_GROUP_NAME = "cloud_group_name";
    private static final String KEY_SYNC_GROUP_ID = "cloud_sync_group_id";
    private static final String KEY_SYNC_TIME = "cloud_sync_time";

    /**
     * Created lazily under the class lock by getInstance and never replaced, so the in-memory
     * profile fields are shared by every caller.
     */
    private static FudemameUserManager instance;

    /**
     * Null until a profile is loaded or fetched, and null again after logout.
     */
    private String userId;
    private String email;

    public static synchronized FudemameUserManager getInstance() {
        if (instance == null) {
            instance = new FudemameUserManager();
        }
        return instance;
    }

    public interface SyncCallback {
        void onSuccess();

        void onError();
    }

    public interface ServerTimeCallback {
        /**
         * serverDate is the server time as UtcDate text and updatedAt the same time; on failure
         * serverDate is "", updatedAt the local time and error the failure.
         */
        void response(String serverDate, UtcDate updatedAt, JSONObject error);
    }

    public boolean isLoggedIn(Context context) {
        // Only whether a token is stored counts; the token is not checked against the server.
        return !TextUtils.isEmpty(getAccessToken(context));
    }

    public String getAccessToken(Context context) {
        return CommonUtils.getPreferences(context).getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * Stores the token reply of /oauth/token; false when it holds no access_token.
     */
    public boolean saveAccessToken(JSONObject token, Context context) {
        // The "" fallback also covers a reply with no access_token key, so nothing is written for
        // such a reply.
        String accessToken = token.optString("access_token", "");
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        SharedPreferences.Editor editor = CommonUtils.getPreferences(context).edit();
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        // A reply without a refresh token keeps the one stored before, so a later refresh can
        // still use it.
        String refreshToken = token.optString("refresh_token", "");
        if (!TextUtils.isEmpty(refreshToken)) {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        }
        // commit writes synchronously and returns whether the write succeeded, which becomes this
        // method's result.
        return editor.commit();
    }

    /**
     * Gets a new access token with the stored refresh token; the listener gets a null error once
     * the new token is stored.
     */
    public void refreshAccessToken(final Context context, final ApiResponseListener listener) {
        // Null when no refresh token was ever stored; it is passed to ApiClient as it is.
        String refreshToken = CommonUtils.getPreferences(context).getString(KEY_REFRESH_TOKEN, null);
        ApiClient.getInstance().refreshToken(context, refreshToken, new ApiResponseListener() {
            @Override
            public void response(JSONArray items, JSONObject error) {
                // A reply that succeeded but carries no usable token is still reported, as
                // {"error":"refresh token failed"}.
                if (error == null) {
                    JSONObject token = items.optJSONObject(0);
                    if (token == null || !saveAccessToken(token, context)) {
                        error = errorOf("refresh token failed");
                    }
                }
                // The original items are passed on in both cases.
                listener.response(items, error);
            }
        });
    }

    public void fetchUserProfile(final Context context, final SyncCallback callback) {
        ApiClient.getInstance().fetchProfile(context, getAccessToken(context), new ApiResponseListener() {
            @Override
            public void response(JSONArray items, JSONObject error) {
                // The profile is the first item of the reply; a missing list or a missing item
                // counts as a failure, the same as a server error.
                JSONObject profile = items != null ? items.optJSONObject(0) : null;
                if (error == null && profile != null) {
                    // Stored as JSON text before the in-memory fields change, so loadProfile after
                    // a restart gives the same id and email.
                    CommonUtils.getPreferences(context).edit().putString(KEY_PROFILE, profile.toString()).commit();
                    setProfile(profile);
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Reads the stored profile into getUserId and getEmail.
     */
    public void loadProfile(Context context) {
        String profile = CommonUtils.getPreferences(context).getString(KEY_PROFILE, null);
        JSONObject json = null;
        if (profile != null) {
            try {
                // Stored text that no longer parses leaves json null, which clears the in-memory
                // fields instead of keeping old values.
                json = new JSONObject(profile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setProfile(json);
    }

    private void setProfile(JSONObject profile) {
        // The null fallback keeps a missing key as null rather than "".
        userId = profile != null ? profile.optString("id", null) : null;
        email = profile != null ? profile.optString("email", null) : null;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Forgets the tokens, the profile, the selected group and the sync time.
     */
    public void logout(Context context) {
        // One editor and one commit, so all the keys are removed together.
        CommonUtils.getPreferences(context).edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_PROFILE)
                .remove(KEY_GROUP)
                .remove(KEY_GROUP_ID)
                .remove(KEY_GROUP_NAME)
                .remove(KEY_SYNC_GROUP_ID)
                .remove(KEY_SYNC_TIME)
                .commit();
        // The in-memory copies are cleared as well, so getUserId and getEmail answer null at once.
        setProfile(null);
    }

    public String getGroupId(Context context) {
        // Read from its own key, so no JSON is parsed; "" when no group is selected.
        return CommonUtils.getPreferences(context).getString(KEY_GROUP_ID, "");
    }

    public String getGroupName(Context context) {
        return CommonUtils.getPreferences(context).getString(KEY_GROUP_NAME, "");
    }

    /**
     * The stored group, or null when none is selected.
     */
    public GroupNameCard getGroupNameCard(Context context) {
        String card = CommonUtils.getPreferences(context).getString(KEY_GROUP, null);
        if (card == null) {
            return null;
        }
        try {
            // Stored text that no longer parses gives null, the same as having no selection.
            return GroupNameCard.fromJson(new JSONObject(card));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveGroup(Context context, GroupNameCard card) {
        // Same as saveGroupSelection, including the null case.
        saveGroupSelection(context, card);
    }

    /**
     * Stores the card as the selected group; a null card clears the selection.
     */
    public void saveGroupSelection(Context context, GroupNameCard card) {
        if (card == null) {
            clearGroupSelection(context);
            return;
        }
        // The whole card is kept as JSON for getGroupNameCard, with its id and name beside it for
        // the cheap getters; all three are written in one commit so they stay in step.
        CommonUtils.getPreferences(context).edit()
                .putString(KEY_GROUP, card.toJSON())
                .putString(KEY_GROUP_ID, card.getGroup_id())
                .putString(KEY_GROUP_NAME, card.getName())
                .commit();
    }

    public void clearGroupSelection(Context context) {
        CommonUtils.getPreferences(context).edit()
                .remove(KEY_GROUP)
                .remove(KEY_GROUP_ID)
                .remove(KEY_GROUP_NAME)
                .commit();
    }

    /**
     * Kept apart from the selected group: logout removes it, clearGroupSelection does not.
     */
    public void saveGroupIdSync(Context context, String groupId) {
        CommonUtils.getPreferences(context).edit().putString(KEY_SYNC_GROUP_ID, groupId).commit();
    }

    /**
     * The server time of the last finished sync, "" before the first.
     */
    public String getSyncTime(Context context) {
        return CommonUtils.getPreferences(context).getString(KEY_SYNC_TIME, "");
    }

    /**
     * Fetches the server time and stores it as the sync time when it came.
     */
    public void syncTime(final Context context, final ServerTimeCallback callback) {
        fetchServerTime(context, new ServerTimeCallback() {
            @Override
            public void response(String serverDate, UtcDate updatedAt, JSONObject error) {
                if (error == null) {
                    // Stored only on success; a failure keeps the previous sync time.
                    CommonUtils.getPreferences(context).edit().putString(KEY_SYNC_TIME, serverDate).commit();
                }
                callback.response(serverDate, updatedAt, error);
            }
        });
    }

    public void fetchServerTime(Context context, final ServerTimeCallback callback) {
        ApiClient.getInstance().fetchServerTime(context, getAccessToken(context), new ApiResponseListener() {
            @Override
            public void response(JSONArray items, JSONObject error) {
                if (error == null) {
                    // The time is the "time" field of the first item; a missing item or field
                    // becomes "", which fails to parse and takes the error path.
                    JSONObject time = items.optJSONObject(0);
                    try {
                        UtcDate date = UtcDate.parseUtc(time != null ? time.optString("time") : "");
                        // The text passed on is the date as UtcDate.toString writes it, always
                        // with milliseconds and "Z", so a server value such as ...T12:04:05+09:00
                        // arrives as ...T03:04:05.000Z.
                        callback.response(date.toString(), date, null);
                        return;
                    } catch (ParseException e) {
                        // A parse failure becomes an error of the form {"error": message} and
                        // falls through to the failure answer below.
                        error = errorOf(e.toString());
                    }
                }
                // Reached for both a server error and a parse failure; the caller can tell them
                // apart only by the error object.
                callback.response("", new UtcDate(), error);
            }
        });
    }

    /**
     * Asks the server for the current user's rights in the selected group (GroupNameCard
     * getAllowEditGroupServer).
     */
    public void checkAllowEditGroup(final Activity activity, final GroupNameCard.AllowGroupResponce allowGroupResponce) {
        // The card is read from preferences and parsed again on every call.
        GroupNameCard card = getGroupNameCard(activity);
        if (card == null) {
            // Answered like a failed rights request (code 9001), on the main thread.
            final JSONObject error = new JSONObject();
            try {
                error.put("code", "9001");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // runOnUiThread runs at once when already on the main thread and posts otherwise, so
            // the listener always gets the answer on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    allowGroupResponce.response(activity, false, error);
                }
            });
            return;
        }
        // With a card present, the rights request and its answer are left to GroupNameCard.
        card.getAllowEditGroupServer(activity, allowGroupResponce);
    }

    private static JSONObject errorOf(String message) {
        // Builds the {"error": message} object that local failures pass in the place of a server
        // error.
        JSONObject error = new JSONObject();
        try {
            error.put("error", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }
}
