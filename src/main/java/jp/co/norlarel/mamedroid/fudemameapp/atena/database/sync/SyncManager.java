/*
 * Runs a two-way sync between the local contact database and the contacts of one server group,
 * with the dialogs that choose that group. startSync and startSyncOnUi store the caller's
 * listener, check the network, then pick or confirm a group and reach prepareSync. prepareSync
 * downloads the group's contacts and classifyContacts sorts them into local and server change
 * lists. A GroupSyncTask applies those lists as a strict chain of asynchronous steps: local
 * deletes, inserts and updates first, then server deletes, creates and updates. Every outcome
 * funnels through syncCallback and outerCallback to the stored pendingCallback, so the singleton
 * serves one sync at a time.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.GroupNameCard;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AlertDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.GroupNameAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.ApiClient;
import jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api.ApiResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CharClassifier;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.UtcDate;
import jp.co.norlarel.mamedroid.fudemameapp.dialog.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    /**
     * Outcome codes passed to the caller's listener. A successful full run reports an empty list.
     * Failed steps add codes such as DELETE_SERVER, CREATE_SERVER, UPDATE_SERVER,
     * UPDATE_UPLOAD_PHOTO or ERROR_403. NOT_INTERNET, CANCEL, GROUP_ID and LIST_NAME_CARD end a
     * sync early.
     */
    public enum SyncStatus {
        NOT_INTERNET, SUCCESS, CREATE_LOCAL, UPDATE_LOCAL, DELETE_LOCAL, CREATE_SERVER, UPDATE_SERVER,
        UPDATE_UPLOAD_PHOTO, DELETE_SERVER, GROUP_ID, LIST_NAME_CARD, CANCEL, ERROR_403, CANCEL_DIFF_GROUP
    }

    /**
     * Lazily created by getInstance. GroupSyncTask also reaches the server calls through
     * getInstance rather than through its enclosing instance.
     */
    protected static SyncManager instance;
    /**
     * Consulted by the dismiss handlers of both group list dialogs. It is forwarded only when it
     * is non-null and CharClassifier.notifyOnDismiss is set.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Listener of the most recent startSync or startSyncOnUi call. A later call replaces it, so
     * only the latest caller hears results.
     */
    private ResponseListener<SyncStatus> pendingCallback;

    protected SyncManager() {
    }

    /**
     * Single exit point for every result. It forwards to pendingCallback and silently drops the
     * result when no caller is registered.
     */
    private final ResponseListener<SyncStatus> outerCallback = new ResponseListener<SyncStatus>() {
        @Override
        public void response(Context context, List<SyncStatus> results, JSONObject error) {
            if (pendingCallback != null) {
                pendingCallback.response(context, results, error);
            }
        }
    };

    /**
     * Passed to GroupSyncTask.startSyncRun. It decides whether a finished run needs the extra
     * server-time refresh done by finishWithStatuses before reaching outerCallback.
     */
    final ResponseListener<SyncStatus> syncCallback = new ResponseListener<SyncStatus>() {
        @Override
        public void response(Context context, List<SyncStatus> results, JSONObject error) {
            if (error == null) {
                // An empty status list with no error means every step succeeded. finishSync has
                // already refreshed the server time, so the result goes straight out.
                if (results.size() == 0) {
                    outerCallback.response(context, results, error);
                } else {
                    Log.e("SyncManager", "Error Sync");
                    // Some step recorded a failure status. finishWithStatuses refreshes the sync
                    // time again unless the list holds CANCEL.
                    finishWithStatuses(context, results, error);
                }
            } else {
                Log.e("SyncManager", "Error Sync");
                finishWithStatuses(context, results, error);
            }
        }
    };

    /**
     * Lazily creates the shared instance on first use. Its fields, pendingCallback in particular,
     * are shared by every caller.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Called once a group is selected. It fetches the server contacts for that group, classifies
     * them against the local ones on a background thread, then starts the GroupSyncTask chain with
     * syncCallback as the final listener.
     */
    final void prepareSync(final Context context) {

        // Local contacts are read on the calling thread before the network request, so the
        // snapshot reflects the database at the moment the sync starts.
        final List<AppContacts> allLocalContacts = DataManager.getInstance(context).getAllContacts(context);

        final GroupNameCard card = FudemameUserManager.getInstance().getGroupNameCard(context);
        // A failed fetch ends the sync with LIST_NAME_CARD and the generic error built by
        // fetchContacts.
        fetchContacts(card.getGroup_id(), context, new ResponseListener<JSONObject>() {
            @Override
            public void response(Context responseContext, List<JSONObject> results, final JSONObject error) {
                if (error != null) {
                    finishWithStatus(context, SyncStatus.LIST_NAME_CARD, error);
                } else {
                    // Parsing, classification and the first steps of the chain run off the thread
                    // that delivered the API response.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            ArrayList<ContactSyncPair> toUpdate = new ArrayList<>();

                            // Each server record becomes a pair that keeps the raw JSON, later
                            // sent back to the server, alongside the parsed contact. Records that
                            // AppContacts.fromJson cannot parse (null) are skipped.
                            for (JSONObject result : results) {
                                AppContacts contacts = AppContacts.fromJson(result);
                                if (contacts != null) {
                                    ContactSyncPair pair = new ContactSyncPair();
                                    pair.payload = result;
                                    pair.current = contacts;
                                    toUpdate.add(pair);
                                }
                            }

                            // The placeholder task is always replaced when classifyContacts
                            // returns normally; on a date parse failure the method returns before
                            // using it.
                            GroupSyncTask task = new GroupSyncTask();
                            try {
                                // A ParseException from a malformed updated_at or sync time aborts
                                // the whole sync as LIST_NAME_CARD with no error object.
                                task = classifyContacts(context, allLocalContacts, toUpdate, card);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                finishWithStatus(context, SyncStatus.LIST_NAME_CARD, null);
                                return;
                            }
                            // Set after classification because classifyContacts builds a fresh
                            // task. startSyncRun rejects an empty group id.
                            task.groupId = card.getGroup_id();
                            try {
                                // From here every outcome reaches syncCallback, except a
                                // JSONException, which is reported as LIST_NAME_CARD.
                                task.startSyncRun(context, syncCallback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                finishWithStatus(context, SyncStatus.LIST_NAME_CARD, null);
                            }
                        }
                    });
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
            }
        });
    }

    /**
     * Downloads the address records of groupId with the stored access token and converts the
     * JSONArray into a list of JSONObjects. Elements that are not objects are skipped. The
     * callback always receives a non-null list, which is empty on failure.
     */
    public void fetchContacts(String groupId, final Context context, final ResponseListener<JSONObject> callback) {
        String token = FudemameUserManager.getInstance().getAccessToken(context);
        ApiClient.getInstance().fetchAddresses(context, token, groupId, true, new ApiResponseListener() {
            @Override
            public void response(JSONArray responses, JSONObject error) {
                List<JSONObject> results = new ArrayList<>();
                if (error == null) {
                    for (int i = 0; i < responses.length(); i++) {
                        try {
                            results.add(responses.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any API error is replaced by a generic {"error":"List error."}, so the
                    // caller sees only that fetching failed, not why.
                    error = new JSONObject();
                    try {
                        error.put("error", "List error.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on whatever thread ApiClient uses for its response. prepareSync moves the
                // heavy work to its own thread.
                callback.response(context, results, error);
            }
        });
    }

    /**
     * Full entry point. The context must be an Activity, because it is cast to one to reach the UI
     * thread. With allowGroupSelection the picker also offers creating a new group.
     */
    public void startSync(final Context context, final boolean allowGroupSelection, ResponseListener<SyncStatus> callback) {

        // Stored before the network check so that even the NOT_INTERNET result reaches this
        // caller.
        pendingCallback = callback;

        // Offline, the caller gets [NOT_INTERNET] with an empty error object, and no dialogs or
        // requests are made.
        if (!CommonUtils.isNetworkConnected(context)) {
            ArrayList<SyncStatus> status = new ArrayList<>();
            status.add(SyncStatus.NOT_INTERNET);
            JSONObject error = new JSONObject();
            outerCallback.response(context, status, error);
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hopped onto the UI thread because both branches may show dialogs.
                syncOrSelectGroup(context, allowGroupSelection);
            }
        });
    }

    /**
     * Shows either the list with an add-group row (allowGroupSelection) or the plain list. Both
     * continue into prepareSync once a stored group exists.
     */
    private void showGroupPicker(final Context context, boolean allowGroupSelection) {

        if (allowGroupSelection) {
            showGroupSelection((Activity) context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list dialog has just saved the tapped group. If no card is stored
                    // afterwards, selectGroup takes the first server group and reports CANCEL
                    // instead of syncing.
                    final GroupNameCard card = FudemameUserManager.getInstance().getGroupNameCard(context);
                    if (card != null) {
                        ProgressDialogHelper.showDialogRes(context, R.string.synchronize_name_card);
                        prepareSync(context);
                    } else {
                        selectGroup(context);
                    }
                }
            }, new ResponseListener<GroupNameCard>() {
                @Override
                public void response(Context context, List<GroupNameCard> results, JSONObject error) {
                    // Called after the new-group dialog ran createGroup, whether or not creation
                    // succeeded. Success saved the new group, so a stored card means sync;
                    // otherwise the sync is reported as cancelled.
                    ProgressDialogHelper.showDialogRes(context, R.string.synchronize_name_card);

                    final GroupNameCard card = FudemameUserManager.getInstance().getGroupNameCard(context);
                    if (card != null) {
                        prepareSync(context);
                    } else {
                        // Reports CANCEL, not an error status, when no group could be chosen.
                        notifyCancel(context);
                    }
                }
            });
        } else {
            // startSyncOnUi path: the list has no add-group row and offers only existing groups.
            showGroupListOrAddress((Activity) context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final GroupNameCard card = FudemameUserManager.getInstance().getGroupNameCard(context);
                    if (card != null) {
                        ProgressDialogHelper.showDialogRes(context, R.string.synchronize_name_card);
                        prepareSync(context);
                    } else {
                        selectGroup(context);
                    }
                }
            });
        }
    }

    /**
     * Fallback when no group card is stored. It saves the first server group, if any, as the
     * selection and then always reports CANCEL, so the user must start sync again to use it.
     */
    final void selectGroup(final Context context) {

        fetchGroups(context, new ResponseListener<GroupNameCard>() {
            @Override
            public void response(Context context, List<GroupNameCard> results, JSONObject error) {
                if (results.size() > 0) {
                    FudemameUserManager.getInstance().saveGroupSelection(context, results.get(0));
                }
                notifyCancel(context);
            }
        });
    }

    /**
     * Asks for a new group name and creates it through createGroup, which saves the new group and
     * then passes the result to callback.
     */
    private void showNewGroupDialog(final Activity activity, final ResponseListener<GroupNameCard> callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.edit_text_add_new_group, null);
        builder.setView(dialogView);
        final EditText editText = (EditText) dialogView.findViewById(R.id.editAddGroup);
        builder.setTitle(R.string.title_input_group_name);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString().trim();
                // A blank or whitespace-only name does nothing. The dialog still closes, because
                // AlertDialog buttons dismiss it, and callback is never called.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                try {
                    // A JSONException while building the request is only logged, so callback is
                    // not called either.
                    createGroup(text, activity, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Empty handler: the button only dismisses the dialog, without any result or cancel
        // notification.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back and soft-right cancel the dialog explicitly.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
                    dialog.cancel();
                }
                // Returning false leaves the key event unconsumed, so default handling still runs
                // after the cancel.
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the plan of a sync. changes lists work to apply locally and serverChanges lists work
     * to send to the server. Local contacts are matched to server contacts by contacts_id,
     * ignoring case, and for each match the timestamps decide which side wins. The input
     * localContacts list is edited in place.
     */
    private GroupSyncTask classifyContacts(Context context, List<AppContacts> localContacts, List<ContactSyncPair> serverResults, GroupNameCard nameCard) throws ParseException {

        // Null lists are treated as empty. With no server results, only the first loop's decisions
        // end up in the task.
        if (localContacts == null) {
            localContacts = new ArrayList<>();
        }
        if (serverResults == null) {
            serverResults = new ArrayList<>();
        }
        GroupSyncTask task = new GroupSyncTask();

        // サーバー未登録、または別グループの連絡先は照合対象から外す
        ArrayList<AppContacts> toRemove = new ArrayList<>();
        for (AppContacts localContact : localContacts) {

            boolean shouldRemove = false;
            // A contact with no server id cannot match any server record, and a contact tagged
            // with another group must not be matched against this group.
            if (TextUtils.isEmpty(localContact.getContacts_id())) {
                shouldRemove = true;
            } else if (!TextUtils.isEmpty(localContact.getGroup_id()) && !localContact.getGroup_id().equals(nameCard.getGroup_id())) {
                shouldRemove = true;
            }

            // Among removed contacts, those flagged deleted, or those in another group, are
            // deleted locally. A removed contact with no server id that is not deleted is created
            // on the server.
            if (shouldRemove) {
                if (localContact.getDeleted()) {
                    task.changes.toDelete.add(localContact);
                } else if (!TextUtils.isEmpty(localContact.getGroup_id()) && !localContact.getGroup_id().equals(nameCard.getGroup_id())) {
                    task.changes.toDelete.add(localContact);
                } else if (TextUtils.isEmpty(localContact.getContacts_id())) {
                    task.serverChanges.toCreate.add(localContact);
                }
                toRemove.add(localContact);
            }
        }
        // Removal happens after the loop, because removing from localContacts while iterating it
        // would throw ConcurrentModificationException.
        for (AppContacts remove : toRemove) {
            localContacts.remove(remove);
        }
        toRemove.clear();

        // Time of the last successful sync. It marks local edits made since then as pending
        // upload.
        String syncTime = FudemameUserManager.getInstance().getSyncTime(context);
        // With no stored sync time, UtcDate(0) is the cutoff, so any local date counts as newer
        // than the last sync.
        UtcDate toDate = new UtcDate(0);
        if (!TextUtils.isEmpty(syncTime)) {
            toDate =  UtcDate.parseWithAnchor(syncTime, UtcDate.DateAnchor.MIN);
        }

        if (serverResults.size() > 0) {
            for (ContactSyncPair serverContact : serverResults) {

                boolean shouldCreate = true;
                // After the first loop, every remaining local contact has a non-empty contacts_id,
                // so the equalsIgnoreCase below is called on a real id.
                for (AppContacts localContact : localContacts) {

                    if (localContact.getContacts_id().equalsIgnoreCase(serverContact.current.getContacts_id())) {

                        // The local timestamp is read with parseWithAnchor(MIN) while the server
                        // timestamp is read as UTC. A format either parser rejects throws
                        // ParseException out of this method.
                        Date dataLocalDate = UtcDate.parseWithAnchor(localContact.getUpdated_at(), UtcDate.DateAnchor.MIN);
                        Date serverDate = UtcDate.parseUtc(serverContact.current.getUpdated_at());

                        // check is true when the local copy is newer than the server copy. check2
                        // is true when the local copy changed after the last sync.
                        boolean check = dataLocalDate.after(serverDate);
                        boolean check2 = dataLocalDate.after(toDate);

                        // The server copy is strictly newer, so the server wins and the local row
                        // is overwritten or removed.
                        if (serverDate.after(dataLocalDate)) {
                            if (!serverContact.current.getDeleted()) {
                                try {
                                    // The server's id is written into the raw payload before the
                                    // parsed contact takes over the local identifiers below.
                                    serverContact.payload.put("id", serverContact.current.getContacts_id());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The server data keeps the local row's ids, type, checked-address
                                // flag and organisation-display setting, so the local update
                                // targets the existing row and keeps purely local settings.
                                serverContact.current.setContacts_id(localContact.getContacts_id());
                                serverContact.current.setId(localContact.getId());
                                serverContact.current.setContacts_type(localContact.getContacts_type());
                                // updated links the pair back to the local contact it replaces.
                                serverContact.updated = localContact;
                                serverContact.current.setCheckedAddress(localContact.isCheckedAddress());
                                serverContact.current.setIsOrganizationDisplay(localContact);
                                task.changes.toUpdate.add(serverContact);
                            } else {
                                // The server marks this contact deleted and is newer, so only the
                                // local delete is scheduled.
                                task.changes.toDelete.add(localContact);
                            }
                        } else if (check || (!check && check2)) {
                            // The branch condition reduces to check or check2. Example: last sync
                            // 08:00, local 09:00, server 09:00 gives check false and check2 true,
                            // so a server-side deletion wins locally; otherwise the local copy is
                            // pushed. With local 07:00, server 07:00 and sync 08:00, neither holds
                            // and nothing is scheduled.
                            if (!check && check2 && serverContact.current.getDeleted()) {
                                task.changes.toDelete.add(localContact);
                            } else if (!localContact.getDeleted()) {
                                Log.d("SyncManager", "Update Local " + check + ", " + syncTime + ", dataLocal " + localContact.getUpdated_at() + ", Sync Time " + check2);
                                // The server's etag is copied onto the local contact before it is
                                // queued for upload.
                                localContact.setEtag(serverContact.current.getEtag());
                                serverContact.updated = localContact;
                                // The local copy wins. The pair's updated contact is what
                                // updateContactsOnServer sends and then refreshes from the
                                // response.
                                task.serverChanges.toUpdate.add(serverContact);
                            } else {
                                // The local side is newer and flagged deleted, so the deletion is
                                // pushed to the server.
                                task.serverChanges.toDelete.add(localContact);
                            }
                        }
                        // A match ends the search even when no branch fired, so each server record
                        // pairs with at most one local contact and is never also created.
                        shouldCreate = false;
                        break;
                    }
                }
                // Server contacts with no local counterpart are inserted locally unless the server
                // already marks them deleted.
                if (shouldCreate && !serverContact.current.getDeleted()) {
                    task.changes.toCreate.add(serverContact.current);
                }
            }
        }
        return task;
    }

    /**
     * Sends newContacts to the server with batchCreate under groupId. Each reply is applied to the
     * contact at the same index, so replies must come back in request order. The callback gets a
     * null result list and either null or a JSON object collecting the failures.
     */
    public void updateContacts(final Context context, String groupId, final List<AppContacts> newContacts, final ResponseListener<Boolean> callback) throws JSONException {
        ApiClient.getInstance().batchCreate(context, FudemameUserManager.getInstance().getAccessToken(context), groupId, newContacts, new ApiResponseListener() {
            @Override
            public void response(final JSONArray responses, JSONObject error) {
                if (error == null) {
                    // Applying each reply may write to the database, so the loop runs on its own
                    // thread. The callback is then posted back to the UI thread, so context must
                    // be an Activity.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject error = null;
                            // Example: two contacts where the second reply is 403 give the first
                            // its server info and produce error {"status_code_403":true}. One
                            // JSONException is logged and that reply is skipped.
                            for (int i = 0; i < responses.length(); i++) {
                                ResponseParser parser = new ResponseParser();
                                try {
                                    parser.parse((JSONObject) responses.get(i));
                                    switch (parser.getResponseStatus()) {
                                        case SUCCESS:
                                            newContacts.get(i).updateInfoAfterCreateToServer(context, parser.getBody());
                                            break;
                                        case ERROR_403:
                                            // The error object is created only at the first
                                            // failure, so an all-success batch reports a null
                                            // error.
                                            if (error == null) {
                                                error = new JSONObject();
                                            }
                                            error.put("status_code_403", true);
                                            break;
                                        default:
                                            if (error == null) {
                                                error = new JSONObject();
                                            }
                                            // Failures are keyed by "create_" plus the local id,
                                            // with the raw reply as the value.
                                            error.put("create_" + newContacts.get(i).getId().toString(), responses.get(i));
                                            break;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A final copy is needed because the runnable posted to the UI thread
                            // can only capture effectively final locals.
                            final JSONObject result = error;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The result list is always null. Callers read only the error
                                    // object.
                                    callback.response(context, null, result);
                                }
                            });
                        }
                    });
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                } else {
                    // A transport error is passed through unchanged on the API callback's thread,
                    // without the UI-thread hop.
                    callback.response(context, null, error);
                }
            }
        });
    }

    /**
     * Sends the local versions in toUpdate with batchUpdate. Replies are matched by index to the
     * pairs, and each success refreshes the pair's updated contact from the reply body. Failures
     * are keyed "update_" plus the contacts_id, and a 403 is flagged.
     */
    public void updateContactsOnServer(final Context context, final List<ContactSyncPair> toUpdate, final ResponseListener<Boolean> callback) throws JSONException {
        ApiClient.getInstance().batchUpdate(context, FudemameUserManager.getInstance().getAccessToken(context), toUpdate, new ApiResponseListener() {
            @Override
            public void response(final JSONArray responses, JSONObject error) {
                if (error == null) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject error = null;
                            for (int i = 0; i < responses.length(); i++) {
                                ResponseParser parser = new ResponseParser();
                                try {
                                    parser.parse((JSONObject) responses.get(i));
                                    switch (parser.getResponseStatus()) {
                                        case SUCCESS:
                                            JSONObject body = parser.getBody();
                                            // updated is the local contact that classifyContacts
                                            // paired with the server record, so the local row is
                                            // brought in line with the server's answer.
                                            toUpdate.get(i).updated.updateInfoAfterUpdateToServer(context, body);
                                            break;
                                        case ERROR_403:
                                            if (error == null) {
                                                error = new JSONObject();
                                            }
                                            error.put("status_code_403", true);
                                            break;
                                        default:
                                            if (error == null) {
                                                error = new JSONObject();
                                            }
                                            // The key uses the server contacts_id, so two failing
                                            // pairs with the same id would overwrite each other in
                                            // the error object.
                                            error.put("update_" + toUpdate.get(i).updated.getContacts_id(), responses.get(i));
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            final JSONObject result = error;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.response(context, null, result);
                                }
                            });
                        }
                    });
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                } else {
                    callback.response(context, null, error);
                }
            }
        });
    }

    /**
     * Deletes the given contacts on the server with batchDelete. Every reply that succeeds deletes
     * the matching contact, by index, from the local database as well. Unlike its siblings it
     * always goes through a background thread, even on a transport error, and the callback may be
     * null.
     */
    public void createContacts(final Context context, final List<AppContacts> toDelete, final ResponseListener<Boolean> callback) throws JSONException {
        ApiClient.getInstance().batchDelete(context, FudemameUserManager.getInstance().getAccessToken(context), toDelete, new ApiResponseListener() {
            @Override
            public void response(final JSONArray responses, final JSONObject error) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The single Boolean tells only whether the batch request itself went
                        // through: true even if individual deletes then fail.
                        List<Boolean> results = new ArrayList<>();
                        JSONObject error1 = error;
                        if (error1 == null) {
                            results.add(true);
                            for (int i = 0; i < responses.length(); i++) {
                                ResponseParser parser = new ResponseParser();
                                try {
                                    parser.parse((JSONObject) responses.get(i));
                                    switch (parser.getResponseStatus()) {
                                        case SUCCESS:
                                            // The local row is removed only after the server
                                            // confirms, so a failed server delete leaves the
                                            // contact in place for a later sync.
                                            toDelete.get(i).delete(context);
                                            break;
                                        case ERROR_403:
                                            if (error1 == null) {
                                                error1 = new JSONObject();
                                            }
                                            error1.put("status_code_403", true);
                                            break;
                                        default:
                                            if (error1 == null) {
                                                error1 = new JSONObject();
                                            }
                                            error1.put("delete_" + toDelete.get(i).getContacts_id(), responses.get(i));
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // On a transport error the error is passed on unchanged and no local
                            // deletes happen.
                            results.add(false);
                        }
                        final JSONObject result = error1;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Null is allowed here, unlike in the other batch helpers.
                                if (callback != null) {
                                    callback.response(context, results, result);
                                }
                            }
                        });
                    }
                });
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
            }
        });
    }

    /**
     * Ends the sync with a single status. It bypasses the sync-time refresh, so a failed or
     * aborted run does not move the last-sync marker through this path.
     */
    private void finishWithStatus(Context context, SyncStatus status, JSONObject error) {
        ArrayList<SyncStatus> statuses = new ArrayList<>();
        statuses.add(status);
        outerCallback.response(context, statuses, error);
    }

    /**
     * CANCEL goes out directly. Other failure lists first refresh the server sync time through
     * notifyAfterFinish.
     */
    private void finishWithStatuses(Context context, List<SyncStatus> statuses, JSONObject error) {
        if (statuses.contains(SyncStatus.CANCEL)) {
            outerCallback.response(context, statuses, error);
        } else {
            notifyAfterFinish(context, statuses, error);
        }
    }

    /**
     * The cancel result carries an error object whose description is the localised cancel message,
     * for callers that display it.
     */
    private void notifyCancel(Context context) {
        ArrayList<SyncStatus> statuses = new ArrayList<>();
        statuses.add(SyncStatus.CANCEL);
        JSONObject error = new JSONObject();
        try {
            error.put("error", "cancel");
            error.put("description", context.getString(R.string.message_sync_cancel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        outerCallback.response(context, statuses, error);
    }

    /**
     * Delivers the result only after FudemameUserManager.syncTime completes. The outcome of that
     * call and its error are ignored.
     */
    private void notifyAfterFinish(final Context context, final List<SyncStatus> statuses, final JSONObject error) {
        FudemameUserManager.getInstance().syncTime(context, new FudemameUserManager.ServerTimeCallback() {
            @Override
            public void response(String serverDate, UtcDate updatedAt, JSONObject err) {
                outerCallback.response(context, statuses, error);
            }
        });
    }

    /**
     * Loads every group visible to the user as GroupNameCard objects. Entries that fail to parse
     * are skipped. On an API error the callback receives an empty list and a generic "Connect
     * Fail." error.
     */
    public void fetchGroups(final Context context, final ResponseListener<GroupNameCard> callback) {
        String token = FudemameUserManager.getInstance().getAccessToken(context);
        ApiClient.getInstance().fetchGroups(context, token, new ApiResponseListener() {
            @Override
            public void response(JSONArray responses, JSONObject error) {
                List<GroupNameCard> results = new ArrayList<>();
                if (error == null) {
                    for (int i = 0; i < responses.length(); i++) {
                        try {
                            GroupNameCard nameCard = GroupNameCard.fromJson(responses.getJSONObject(i));
                            results.add(nameCard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.response(context, results, null);
                } else {
                    // The original error is discarded, so callers cannot tell a network failure
                    // from a server rejection.
                    error = new JSONObject();
                    try {
                        error.put("error", "Connect Fail.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.response(context, results, error);
                }
            }
        });
    }

    /**
     * Creates a group named groupName on the server and parses the reply into GroupNameCard
     * objects. If any entry parses to null, the error "Create group fail." is set, while cards
     * that did parse stay in the list.
     */
    public void createGroupOnServer(String groupName, final Context context, final ResponseListener<GroupNameCard> callback) throws JSONException {
        String token = FudemameUserManager.getInstance().getAccessToken(context);
        ApiClient.getInstance().createGroup(groupName, context, token, new ApiResponseListener() {
            @Override
            public void response(JSONArray responses, JSONObject error) {
                List<GroupNameCard> results = new ArrayList<>();
                if (error == null) {
                    for (int i = 0; i < responses.length(); i++) {
                        try {
                            GroupNameCard card = GroupNameCard.fromJson(responses.getJSONObject(i));
                            if (card != null) {
                                results.add(card);
                            } else {
                                // The error object is replaced on each null entry. A JSONException
                                // thrown here is caught below and only logged.
                                error = new JSONObject();
                                error.put("error", "Create group fail.");
                            }
                        } catch (JSONException e) {
                            Log.d(SyncManager.class.toString(), e.toString());
                        }
                    }
                }
                // Both results and error can be non-empty at once. createGroup saves a card only
                // when the error is null.
                callback.response(context, results, error);
            }
        });
    }

    /**
     * Shows a progress dialog, creates the group, stores the first returned group as the current
     * selection on success, and always forwards the outcome to callback.
     */
    private void createGroup(String groupName, final Activity activity, final ResponseListener<GroupNameCard> callback) throws JSONException {
        ProgressDialogHelper.showDialogRes(activity, R.string.msg_proccessing);
        SyncManager.getInstance().createGroupOnServer(groupName, activity, new ResponseListener<GroupNameCard>() {
            @Override
            public void response(Context context, List<GroupNameCard> results, JSONObject error) {
                // The progress dialog is dismissed before any result handling, so it closes on
                // failure as well.
                ProgressDialogHelper.dismissCurrent();
                if (error == null) {
                    if (results.size() > 0) {
                        GroupNameCard card = results.get(0);
                        FudemameUserManager.getInstance().saveGroupSelection(activity, card);
                    }
                }
                // Forwarded regardless of error. The caller decides between syncing and cancelling
                // by whether a group card is now stored.
                callback.response(context, results, error);
            }
        });

    }

    /**
     * Confirms that the stored group still exists before syncing. A matching reply refreshes the
     * stored copy. A 404 clears the selection and asks the user to pick again. Any other outcome,
     * including other errors, proceeds to prepareSync.
     */
    private void uploadGroup(final Context context) {
        final String groupId = FudemameUserManager.getInstance().getGroupId(context);
        ApiClient.getInstance().fetchGroup(context, groupId, FudemameUserManager.getInstance().getAccessToken(context), new ApiResponseListener() {
            @Override
            public void response(JSONArray responses, JSONObject error) {
                FudemameUserManager.getInstance().getGroupNameCard(context);
                // Only an explicit 404 status_code marks the group as missing. Missing or
                // non-integer codes leave it assumed present.
                boolean groupExists = true;
                if (error == null) {
                    for (int i = 0; i < responses.length(); i++) {
                        try {
                            JSONObject jsonObject = responses.getJSONObject(i);
                            GroupNameCard group = GroupNameCard.fromJson(jsonObject);
                            // The stored group is replaced by the server's version of the same id,
                            // compared ignoring case. Other returned groups are ignored.
                            if (groupId.equalsIgnoreCase(group.getGroup_id())) {
                                FudemameUserManager.getInstance().saveGroupSelection(context, group);
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (error.getInt("status_code") == 404) {
                            groupExists = false;
                        }
                    } catch (JSONException e) {
                        Log.d(SyncManager.class.toString(), e.toString());
                    }
                }

                // Reached for success and for non-404 errors alike, so a transient failure still
                // attempts the sync with the stored group.
                if (groupExists) {
                    prepareSync(context);
                } else {
                    // The selection is cleared before the dialog, so both choices below start from
                    // no stored group.
                    FudemameUserManager.getInstance().clearGroupSelection(context);

                    // The first action opens the picker with the add-group option. The second lets
                    // selectGroup take the first server group and report CANCEL.
                    AlertDialogHelper.createDeleteDialogRes(context, R.string.message_sync_group_deleted, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showGroupPicker(context, true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectGroup(context);
                        }
                    });
                }
            }
        });
    }

    /**
     * A stored group id is checked against the server through uploadGroup. With no id, the user
     * chooses one first.
     */
    private void syncOrSelectGroup(final Context context, boolean allowGroupSelection) {
        String groupId = FudemameUserManager.getInstance().getGroupId(context);

        if (TextUtils.isEmpty(groupId)) {
            showGroupPicker(context, allowGroupSelection);
        } else {
            uploadGroup(context);
        }
    }

    /**
     * Fetches the groups behind a progress dialog and shows them in the list with an add-group
     * row. The listener runs after a group is tapped, and callback after the new-group dialog
     * finishes. A failed fetch shows only a network-disconnect message.
     */
    public void showGroupSelection(final Activity activity, final View.OnClickListener listener, final ResponseListener<GroupNameCard> callback) {

        ProgressDialogHelper.showDialogRes(activity, R.string.msg_proccessing);
        // The request uses the application context, while the dialogs use the activity.
        fetchGroups(activity.getApplicationContext(), new ResponseListener<GroupNameCard>() {
            @Override
            public void response(Context context, List<GroupNameCard> results, JSONObject error) {
                ProgressDialogHelper.dismissCurrent();
                if (error == null) {
                    showGroupList(activity, results, listener, callback);
                } else {
                    DialogHelper.showDialog(activity, false, null, activity.getResources().getString(R.string.message_network_disconnect),
                            activity.getResources().getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Builds the group chooser. Tapping an item saves the adapter's selectedGroup and then runs
     * listener. The add row opens the new-group dialog with callback. The close text dismisses the
     * dialog, and also finishes the activity when CharClassifier.finishOnClose is set.
     */
    private void showGroupList(final Activity activity, List<GroupNameCard> groups, final View.OnClickListener listener, final ResponseListener<GroupNameCard> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_listview_layout_normal, null);
        final TextView closeGroup = (TextView) dialogView.findViewById(R.id.closeGroup);
        closeGroup.setVisibility(View.VISIBLE);
        ListView listView = (ListView) dialogView.findViewById(R.id.listview);
        final GroupNameAdapter adapter = new GroupNameAdapter(activity, R.layout.ocr_tag_choose_layout, groups);
        // Seeded with the stored group so the current selection is shown, and saved as it stands
        // when an item is tapped.
        adapter.selectedGroup = FudemameUserManager.getInstance().getGroupNameCard(activity);
        TextView txtBtnLeft = (TextView) dialogView.findViewById(R.id.txt_btn_left);
        txtBtnLeft.setText(R.string.alert_group_add);
        builder.setView(dialogView);
        listView.setAdapter(adapter);
        // With no groups, the separator line is hidden and only the add row remains useful.
        if (groups.size() == 0) {
            View line = dialogView.findViewById(R.id.gr_line);
            line.setVisibility(View.GONE);
        }
        ViewGroup addContact = (ViewGroup) dialogView.findViewById(R.id.add_new_group);
        final AlertDialog dialog = builder.create();
        dialog.show();
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is saved before listener runs, because the listener reads the
                // stored card to decide between syncing and selectGroup.
                FudemameUserManager.getInstance().saveGroupSelection(activity, adapter.selectedGroup);
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is dismissed before the name dialog opens, so the two dialogs are never
                // shown together.
                dialog.dismiss();
                showNewGroupDialog(activity, callback);
            }
        });
        closeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (CharClassifier.finishOnClose) {
                    activity.finish();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Forwarding is also gated by a global flag, so the same dismissal may or may not
                // notify depending on CharClassifier state.
                if (dismissListener != null && CharClassifier.notifyOnDismiss) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * Lighter entry point for a caller that already holds an Activity. It keeps the same callback
     * and network handling as startSync, but always shows the plain group list and skips the
     * stored-group check.
     */
    public void startSyncOnUi(final Activity activity, ResponseListener<SyncStatus> callback) {

        pendingCallback = callback;

        if (!CommonUtils.isNetworkConnected(activity)) {
            ArrayList<SyncStatus> status = new ArrayList<>();
            status.add(SyncStatus.NOT_INTERNET);
            JSONObject error = new JSONObject();
            outerCallback.response(activity, status, error);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The plain list without an add-group row is shown even when a group id is already
                // stored.
                showGroupPicker(activity, false);
            }
        });
    }

    /**
     * Same fetch and error handling as showGroupSelection, but hands off to showGroupListDialog,
     * which offers no group creation.
     */
    public void showGroupListOrAddress(final Activity activity, final View.OnClickListener listener) {

        ProgressDialogHelper.showDialogRes(activity, R.string.msg_proccessing);
        fetchGroups(activity.getApplicationContext(), new ResponseListener<GroupNameCard>() {
            @Override
            public void response(Context context, List<GroupNameCard> results, JSONObject error) {
                ProgressDialogHelper.dismissCurrent();
                if (error == null) {
                    showGroupListDialog(activity, results, listener);
                } else {
                    DialogHelper.showDialog(activity, false, null, activity.getResources().getString(R.string.message_network_disconnect),
                            activity.getResources().getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Read-only chooser. Groups can be picked but not added, and an empty list yields a message
     * dialog instead.
     */
    private void showGroupListDialog(final Activity activity, List<GroupNameCard> groups, final View.OnClickListener listener) {
        if (groups.size() > 0) { //1件以上データがあった場合

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.alert_listview_layout_normal, null);
            final TextView closeGroup = (TextView) dialogView.findViewById(R.id.closeGroup);
            closeGroup.setVisibility(View.VISIBLE);
            ListView listView = (ListView) dialogView.findViewById(R.id.listview);
            final GroupNameAdapter adapter = new GroupNameAdapter(activity, R.layout.ocr_tag_choose_layout, groups);
            adapter.selectedGroup = FudemameUserManager.getInstance().getGroupNameCard(activity);
            TextView txtBtnLeft = (TextView) dialogView.findViewById(R.id.txt_btn_left);
            txtBtnLeft.setText(R.string.alert_group_add);
            builder.setView(dialogView);
            listView.setAdapter(adapter);
            ViewGroup addContact = (ViewGroup) dialogView.findViewById(R.id.add_new_group);
            // The add row is hidden, so no new group can be created from this list.
            addContact.setVisibility(View.GONE);
            final AlertDialog dialog = builder.create();
            // Outside touches are ignored, so the dialog closes only through an item, the close
            // text or Back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            adapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FudemameUserManager.getInstance().saveGroupSelection(activity, adapter.selectedGroup);
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });

            closeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (CharClassifier.finishOnClose) {
                        activity.finish();
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null && CharClassifier.notifyOnDismiss) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });

        } else { //データがなかった場合

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("同期可能な住所録はありません。");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Like the close text in the list, OK finishes the activity only when
                    // CharClassifier.finishOnClose is set.
                    if (CharClassifier.finishOnClose) {
                        activity.finish();
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * One direction of planned work. toCreate holds whole contacts, toUpdate holds server–local
     * pairs, and toDelete holds local contacts. All three lists are created empty, so they are
     * never null after construction.
     */
    public static class SyncChanges {
        ArrayList<AppContacts> toCreate;
        ArrayList<ContactSyncPair> toUpdate;
        ArrayList<AppContacts> toDelete;

        public SyncChanges() {
            this.toCreate = new ArrayList<>();
            this.toUpdate = new ArrayList<>();
            this.toDelete = new ArrayList<>();
        }
    }

    /**
     * Executes a plan from classifyContacts as one chain of steps, each starting the next from its
     * completion callback: local deletes, photo download and insert of new contacts, photo merge
     * and update of changed contacts, then server deletes, photo upload and creates, photo upload
     * and updates, and finally finishSync. Failed server steps are recorded and the chain carries
     * on.
     */
    public class GroupSyncTask {
        String groupId;
        /**
         * Work applied to the local database: inserts from the server, updates whose current holds
         * server data, and deletions.
         */
        SyncChanges changes;
        /**
         * Work sent to the server: local contacts to create, pairs whose updated is the local
         * version, and contacts to delete remotely.
         */
        SyncChanges serverChanges;
        /**
         * Set by startSyncRun before the AsyncTask starts, because SyncStepTask reads it to begin
         * the chain.
         */
        ResponseListener<SyncStatus> callback;
        /**
         * Failure codes recorded along the chain. A non-empty list at finishSync means the run
         * reports an error.
         */
        private ArrayList<SyncStatus> statuses;
        /**
         * Error objects gathered from failed steps, delivered under the key "error" by finishSync.
         */
        private final JSONArray errors;

        public GroupSyncTask() {
            this.changes = new SyncChanges();
            this.serverChanges = new SyncChanges();
            this.statuses = new ArrayList<>();
            this.errors = new JSONArray();
        }

        /**
         * Downloads pictures for contacts about to be inserted locally, then continues to the
         * insert step. It continues the same way when there is nothing to create.
         */
        private void uploadCreatedPhotos(final Context context, final ResponseListener<SyncStatus> callback) {
            if (changes.toCreate == null || changes.toCreate.size() == 0) {
                onPhotoDownloaded(context, null, null, callback);
            } else {
                new PhotoDownloadManager().downloadContactPictures(context, changes.toCreate, false, new PhotoDownloadManager.CompletionListener() {
                    @Override
                    public void onComplete(JSONArray error) {
                        // The download's error array is not passed on, so onPhotoDownloaded
                        // records nothing for this step.
                        onPhotoDownloaded(context, null, null, callback);
                    }
                });
            }
        }

        /**
         * Merges and downloads pictures for locally updated contacts before their rows are
         * written. As above, the download result does not affect the chain.
         */
        private void uploadUpdatedPhotos(final Context context, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@4_Local downloadPhotoUpdateFromServer");
            if (changes.toUpdate == null || changes.toUpdate.size() == 0) {
                onUpdatePhotoDownloaded(context, null, null, callback);
            } else {
                new PhotoDownloadManager().mergeAndDownloadPictures(context, changes.toUpdate, false, new PhotoDownloadManager.CompletionListener() {
                    @Override
                    public void onComplete(JSONArray error) {
                        onUpdatePhotoDownloaded(context, null, null, callback);
                    }
                });
            }
        }

        /**
         * Thin step names kept so that the order of the chain reads in sequence.
         */
        private void startCreatePhotos(final Context context, final ResponseListener<SyncStatus> callback) {
           uploadCreatedPhotos(context, callback);
        }

        private void startDeleteLocal(final Context context, final ResponseListener<SyncStatus> callback) {
            deleteLocalContacts(context, callback);
        }

        /**
         * Starts the chain off the caller's thread. The lint suppression covers the inner class
         * holding a reference to the enclosing task and manager.
         */
        @SuppressLint("StaticFieldLeak")
        private class SyncStepTask extends AsyncTask<Context, Void, Void> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Context... params) {
                // Uses the callback field set in startSyncRun, not a parameter, since AsyncTask
                // takes only the Context.
                startDeleteLocal(params[0], callback);
                return null;
            }
        }

        /**
         * Marks the switch from local to server work. A JSONException here is only logged, so the
         * chain stops without notifying the caller.
         */
        private void startServerSync(final Context context, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@2_Sync startToServer");
            try {
                deleteOnServer(context, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Local updates start with the photo merge, and the row updates follow in
         * onUpdatePhotoDownloaded.
         */
        private void startUpdateLocal(final Context context, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@4_Local updateLocal");
            uploadUpdatedPhotos(context, callback);
        }

        /**
         * Server updates start with the photo upload, and the contact upload follows in
         * uploadUpdatedContacts.
         */
        private void startUpdateServer(final Context context, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@4_Server updateToServer");
            uploadUpdatedPhotosToServer(context, callback);
        }

        /**
         * Uploads pending pictures of the locally newer contacts, then sends their data. It runs
         * even for an empty list, and upload errors are not recorded.
         */
        private void uploadUpdatedPhotosToServer(final Context context, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@4_Server uploadPhotoUpdateToServer");
            new UploadPhotoManager().uploadPendingPictures(context, serverChanges.toUpdate, new UploadPhotoManager.CompletionListener() {
                @Override
                public void onComplete(JSONArray error) {
                    try {
                        // A JSONException here is only logged and stops the chain, so finishSync
                        // and the caller's callback never run.
                        uploadUpdatedContacts(context, callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Server creation starts with uploading the new contacts' photos.
         */
        private void createOnServer(final Context context, final ResponseListener<SyncStatus> callback) throws JSONException {
            Log.d("SyncManager", "@2_Server createToServer");
            uploadNewPhotos(context, groupId, callback);
        }

        /**
         * Local deletions run first and synchronously, before any download or insert.
         */
        private void deleteLocalContacts(final Context context, final ResponseListener<SyncStatus> callback) {
            for (AppContacts appContacts : changes.toDelete) {
                appContacts.delete(context);
            }
            // Creation follows deletion, so a contact scheduled for deletion is removed before new
            // rows are written.
            startCreatePhotos(context, callback);
        }

        /**
         * Server deletions go first among the server steps. An empty list skips the request.
         */
        private void deleteOnServer(final Context context, final ResponseListener<SyncStatus> callback) throws JSONException {
            Log.d("SyncManager", "@1_Server deleteToServer");
            if (serverChanges.toDelete == null || serverChanges.toDelete.size() == 0) {
                createOnServer(context, callback);
            } else {
                SyncManager.getInstance().createContacts(context, serverChanges.toDelete, new ResponseListener<Boolean>() {
                    @Override
                    public void response(Context context, List<Boolean> results, JSONObject error) {
                        // A failed delete is recorded as DELETE_SERVER, and creation still
                        // proceeds.
                        recordResult(SyncStatus.DELETE_SERVER, error);
                        try {
                            createOnServer(context, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Closes the run. Recorded failures become one error object holding the errors array. The
         * server sync time is refreshed in every case, and then the callback receives the
         * statuses.
         */
        private void finishSync(final Context context, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@Finish didSync");
            JSONObject error = null;
            // An empty status list leaves error null, which syncCallback treats as full success.
            if (statuses != null && statuses.size() > 0) {
                error = new JSONObject();
                try {
                    error.put("error", errors);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            final JSONObject finalError = error;
            // The sync time is refreshed even when some steps failed. The refresh's own result is
            // ignored.
            FudemameUserManager.getInstance().syncTime(context, new FudemameUserManager.ServerTimeCallback() {
                @Override
                public void response(String serverDate, UtcDate updatedAt, JSONObject error) {
                    callback.response(context, statuses, finalError);
                }
            });
        }

        /**
         * Starts the chain. It must be called after groupId is set, and it fails fast with
         * GROUP_ID when the id is empty.
         */
        public void startSyncRun(Context context, ResponseListener<SyncStatus> callback) throws JSONException {

            // The GROUP_ID error goes straight to the callback on the caller's thread, and no step
            // runs.
            if (TextUtils.isEmpty(groupId)) {
                statuses = new ArrayList<>();
                statuses.add(SyncStatus.GROUP_ID);
                JSONObject error = new JSONObject();
                error.put("error", "group_id invalid");
                errors.put(error);

                callback.response(context, statuses, error);
                return;
            }

            // The group being synced is saved before any change is applied.
            FudemameUserManager.getInstance().saveGroupIdSync(context, groupId);

            // Stored before execute so that doInBackground finds it.
            this.callback = callback;
            SyncStepTask task = new SyncStepTask();
            task.execute(context);
        }

        /**
         * Inserts the new contacts and merges their server ids into the stored set
         * PREF_SERVER_CONTACT_ID, then moves on to local updates. The status and error arguments
         * are recorded only when non-null.
         */
        private void onPhotoDownloaded(final Context context, SyncStatus status, JSONObject error, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@3_Local didDownloadPhoto");
            if (error != null) {
                errors.put(error);
                statuses.add(status);
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The stored set is copied into a list and then into a fresh HashSet before
                    // saving. The set returned by getStringSet is never edited in place.
                    ArrayList<String> allContactsId = new ArrayList<>();
                    final SharedPreferences pref = CommonUtils.getPreferences(context);
                    Set<String> allPrefContactsId = pref.getStringSet("PREF_SERVER_CONTACT_ID", null);
                    if (allPrefContactsId != null) {
                        allContactsId.addAll(allPrefContactsId);
                    }
                    for (AppContacts appContacts : changes.toCreate) {
                        try {
                            // An IOException is only logged, yet the contact's id is still added
                            // to the stored set below.
                            appContacts.insert(context);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        allContactsId.add(appContacts.getContacts_id());
                    }
                    // The HashSet removes duplicates: ids {a,b} stored plus new a and c are saved
                    // as {a,b,c}.
                    Set<String> mySet = new HashSet<>(allContactsId);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putStringSet("PREF_SERVER_CONTACT_ID", mySet);
                    editor.apply();
                    // Inserts finish before local updates begin, all on this background thread.
                    startUpdateLocal(context, callback);
                }
            };
            Thread thread = new Thread(runnable);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }

        /**
         * Sends the locally created contacts once their photos are uploaded. An empty list goes
         * straight to the server update step.
         */
        protected void uploadNewContacts(Context context, String groupId, final ResponseListener<SyncStatus> callback) throws JSONException {
            Log.d("SyncManager", "@2_Server didUploadPhotoNew");
            if (serverChanges.toCreate == null || serverChanges.toCreate.size() == 0) {
                startUpdateServer(context, callback);
            } else {
                SyncManager.getInstance().updateContacts(context, groupId, serverChanges.toCreate, new ResponseListener<Boolean>() {
                    @Override
                    public void response(Context context, List<Boolean> results, JSONObject error) {
                        // A failed create is recorded as CREATE_SERVER, with ERROR_403 added when
                        // flagged, and the chain still moves to updates.
                        recordResult(SyncStatus.CREATE_SERVER, error);
                        startUpdateServer(context, callback);
                    }
                });
            }
        }

        /**
         * Writes the server versions over the matching local rows on a new thread, then starts the
         * server half of the sync.
         */
        private void onUpdatePhotoDownloaded(final Context context, SyncStatus status, JSONObject error, final ResponseListener<SyncStatus> callback) {
            Log.d("SyncManager", "@4_Local didDownloadPhotoUpdateFromServer");
            if (error != null) {
                errors.put(error);
                statuses.add(status);
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Each pair's current object carries the local id copied in classifyContacts,
                    // so update writes to the existing row.
                    for (ContactSyncPair appContacts : changes.toUpdate) {
                        appContacts.current.update(context);
                    }
                    // Server work begins only after all local updates are written.
                    startServerSync(context, callback);
                }
            };
            Thread thread = new Thread(runnable);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }

        /**
         * Last server step. It sends locally newer contacts, or goes straight to finishSync when
         * there are none.
         */
        protected void uploadUpdatedContacts(Context context, final ResponseListener<SyncStatus> callback) throws JSONException {
            Log.d("SyncManager", "@4_Server didUploadPhotoUpdate");
            if (serverChanges.toUpdate == null || serverChanges.toUpdate.size() == 0) {
                finishSync(context, callback);
            } else {
                SyncManager.getInstance().updateContactsOnServer(context, serverChanges.toUpdate, new ResponseListener<Boolean>() {
                    @Override
                    public void response(Context context, List<Boolean> results, JSONObject error) {
                        // A failed update is recorded as UPDATE_SERVER before finishing.
                        recordResult(SyncStatus.UPDATE_SERVER, error);
                        finishSync(context, callback);
                    }
                });
            }
        }

        /**
         * Records a failed step. A non-null error adds the step's status and stores the error; a
         * status_code_403 flag also adds ERROR_403 first. Example: {"status_code_403":true} for
         * CREATE_SERVER gives [ERROR_403, CREATE_SERVER].
         */
        protected void recordResult(SyncStatus updatePhotoServer, JSONObject error) {
            if (error != null) {
                try {
                    // getBoolean throws when the key is absent. The exception is caught, and the
                    // step status is still recorded below.
                    boolean status = error.getBoolean("status_code_403");
                    if (status) {
                        statuses.add(SyncStatus.ERROR_403);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                errors.put(error);
                // Added after ERROR_403, so a 403 failure shows both codes in that order.
                statuses.add(updatePhotoServer);
            }
        }

        /**
         * Uploads photos of contacts to be created on the server before sending the contacts
         * themselves. With nothing to create it moves straight to uploadNewContacts.
         */
        private void uploadNewPhotos(final Context context, final String groupId, final ResponseListener<SyncStatus> callback) throws JSONException {
            Log.d("SyncManager", "@2_Server uploadPhotoNewToServer");
            if (serverChanges.toCreate.size() == 0) {
                uploadNewContacts(context, groupId, callback);
            } else {
                new UploadPhotoManager().uploadContacts(context, serverChanges.toCreate, new UploadPhotoManager.CompletionListener() {
                    @Override
                    public void onComplete(JSONArray error) {
                        JSONObject errorRes =null;
                        // Any upload error becomes an empty error object. recordResult then logs
                        // the missing 403 key and records UPDATE_UPLOAD_PHOTO, and the contact
                        // upload still proceeds.
                        if (error != null && error.length() > 0) {
                            errorRes =new JSONObject();
                        }
                        recordResult(SyncStatus.UPDATE_UPLOAD_PHOTO, errorRes);
                        try {
                            uploadNewContacts(context, groupId, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
