/*
 * Shows the address-book list, lets the user check contacts for the next screen, and offers add,
 * import and cloud sync actions from a floating-button menu. Each resume runs a ContactsLoadTask
 * whose onLoaded callback refills contactList. Without a group login, it first deletes contacts
 * whose ids are listed in preferences. It then re-marks the selection saved in the application
 * object and rebuilds the adapter. Search builds filtered copies of contactList, and the adapter
 * reports checks back through onSelectionChanged to drive the next button. Cloud sync runs confirm
 * dialog, login and permission check, then a background SyncManager call that reloads the list on
 * success.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Emails;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.GroupNameCard;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Weburls;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.ResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.SyncManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AddressBookRelativeLayout;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.ContactListAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.contact.save.ContactsLoadTask;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.BackToTopReceiver;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.DebugLog;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.export.StatusChecker;
import jp.co.norlarel.mamedroid.fudemameapp.dialog.DialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import org.json.JSONObject;

/**
 * The activity is its own click handler, the adapter's detail-open and check-change listener, and
 * the load task's callback, so adapter and task results all land in methods of this class.
 */
public class ContactListActivity extends AppCompatActivity
        implements View.OnClickListener, ContactListAdapter.ContactCheckListener, ContactListAdapter.SelectionListener, ContactsLoadTask.ContactsCallback {

    /**
     * Request codes let onActivityResult and onRequestPermissionsResult tell the import screen and
     * the two permission requests apart.
     */
    private static final int REQUEST_IMPORT_CONTACT = 10;
    private static final int REQ_PERMISSION_SYNC = 2500;
    private static final int REQ_PERMISSION_IMPORT = 3000;
    /**
     * Extra keys for the edit and detail screens; this class always passes 0 under the record key.
     */
    private static final String KEY_DB_KEY = "db_key";
    private static final String KEY_RECORD_KEY = "record_key";
    /**
     * Boolean extra that, when true at creation, makes checkImportMessage show a success dialog.
     */
    private static final String IMPORT_CONTACT_MSG = "IMPORT_CONTACT_MSG";

    /**
     * Replaced by a new adapter on every showContactList call, including each search keystroke.
     */
    private ContactListAdapter contactListAdapter;

    /**
     * Holds the full loaded list, which is cleared and refilled on each non-empty load. Search
     * results are separate new lists, so filtering never shrinks this one.
     */
    private final List<AppContacts> contactList = new ArrayList<>();
    private FloatingActionButton fab;
    private ImageView backImage;
    private TextView titleText ;
    private TextView nextButton;
    private SearchView searchView;
    private TextView cardNameText;

    private AddressBookRelativeLayout addressBookLayout;
    private RelativeLayout menuSyncLayout;
    private ImageView addContactButton;
    private ImageView importContactButton;
    private ImageView syncCloudButton;

    /**
     * A FudemameUserManager used only for the login and group-id checks, not the SyncManager that
     * performs sync.
     */
    private FudemameUserManager syncManager;
    private ContactsLoadTask loadTask;
    /**
     * True while the add/import/sync menu is open; back presses close the menu instead of leaving.
     */
    private boolean selectionMode;
    private boolean importDone;
    /**
     * Running count of checked contacts. It is reset from the adapter in showContactList and moved
     * by one in onSelectionChanged.
     */
    private int selectedCount;

    // true while the group permission request is pending
    private boolean pendingSync = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncManager = FudemameUserManager.getInstance();
        // Canon mode picks a different layout; that layout may lack the cloud sync button, hence
        // the null check on it below.
        if (EditorUtils.isCanonMode(this)) {
            setContentView(R.layout.activity_contact_list_canon);
        } else {
            setContentView(R.layout.activity_contact_list);
        }

        searchView = findViewById(R.id.search_contacts);
        setupSearchView(searchView);

        addressBookLayout = findViewById(R.id.relative_layout_address_book);
        backImage = findViewById(R.id.image_view_back);
        // The back arrow is hidden because this list is reached as a top screen.
        backImage.setVisibility(View.GONE);
        titleText = findViewById(R.id.text_view_name_screen);
        titleText.setText(getResources().getString(R.string.text_address_book));
        cardNameText = findViewById(R.id.text_view_name_card);
        cardNameText.bringToFront();
        nextButton = findViewById(R.id.text_view_header_next);
        nextButton.setVisibility(View.VISIBLE);
        // Next starts disabled and gray until at least one contact is checked; updateNextButton
        // switches it.
        nextButton.setEnabled(false);
        nextButton.setTextColor(ContextCompat.getColor(this, R.color.paint_text_gray));
        nextButton.setOnClickListener(this);

        menuSyncLayout = findViewById(R.id.layout_menu_sync);
        addContactButton = findViewById(R.id.imageView_add_contact);
        importContactButton = findViewById(R.id.imageView_import_contact);
        syncCloudButton = findViewById(R.id.imageView_sync_cloud);

        menuSyncLayout.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        importContactButton.setOnClickListener(this);
        if (syncCloudButton != null) {
            syncCloudButton.setOnClickListener(this);
        }

        fab = findViewById(R.id.btn_fab);
        fab.setOnClickListener(this);

        // Runs after the views exist because the success dialog needs this activity as its host.
        checkImportMessage();

        if (!EditorUtils.isCanonMode(this)) {
            // Constructed only for its side effect on this activity; no reference is kept, and it
            // is skipped in Canon mode.
            new BackToTopReceiver(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog so it does not outlive the screen. It then stores the
        // checked contacts in the application object so markCheckedContacts can restore them after
        // the next load.
        ProgressDialogHelper.dismissCurrent();
        saveCheckedContacts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful import triggers a fresh load so new contacts appear; other results are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMPORT_CONTACT) {
            loadContacts(true);
        }
    }

    public void openNewContact() {
        // The edit session is cleared before launching so the editor starts empty; both keys are
        // passed as 0 for a contact that does not exist yet.
        ContactEditActivity.clearSession();
        Intent intent = new Intent(this, ContactEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(KEY_DB_KEY, 0);
        intent.putExtra(KEY_RECORD_KEY, 0);
        startActivity(intent);
    }
    // check for import name cards messages to display
    public void checkImportMessage() {
        // With no extras, importDone stays false and no dialog is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            importDone = extras.getBoolean(IMPORT_CONTACT_MSG);
            if (importDone) {
                ProgressDialogHelper.createDialogRes(this, R.string.dialog_success);
            }
        }
    }
    public void openAtenamenScreen() {
        startActivity(new Intent(getApplication(), AtenamenActivity.class));
    }


    @Override
    public void onBackPressed() {
        // While the menu is open, back only closes it; a second back then leaves the activity.
        if (selectionMode) {
            hideSyncMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirmation dialog for cloud sync. OK casts its host to ContactListActivity, so it must
     * only be shown from this activity. Cancel just closes it.
     */
    public static class ConfirmSyncDialogFragment extends DialogFragment {
        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("みどりノートの住所録と同期しますか？");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((ContactListActivity) getActivity()).startSync();

                }
            });
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }
    }

    /**
     * Start importing of local contacts.
     */
    private void showSyncLocalDialog() {
        // On yes, import starts at once if READ_CONTACTS is already granted. Otherwise
        // checkPermissions requests it under REQ_PERMISSION_IMPORT, and onRequestPermissionsResult
        // starts the import after a grant.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.dialog_sync_local_address_msg))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (PermissionUtils.checkPermissions(ContactListActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQ_PERMISSION_IMPORT)) {
                            startImport();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }



    /**
     * Logged-in users go on to a storage permission check and then syncNameCards. A logged-out
     * user only gets a reload of the local list.
     */
    private void startSync() {
        if (FudemameUserManager.getInstance().isLoggedIn(this)) {
            if (PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION_SYNC)) {
                syncNameCards();
            }
        } else {
            loadContacts(true);
        }
    }

    private void startImport() {
        // The import screen's result comes back to onActivityResult under REQUEST_IMPORT_CONTACT.
        startActivityForResult(new Intent(this, ContactImportActivity.class), REQUEST_IMPORT_CONTACT);
    }

    private void hideSyncMenu() {
        menuSyncLayout.setVisibility(View.GONE);
        fab.setVisibility(View.VISIBLE);
        selectionMode = false;
    }

    private void showConfirmDialog() {
        ConfirmSyncDialogFragment dialog = new ConfirmSyncDialogFragment();
        dialog.show(getSupportFragmentManager(), "confirm");
    }

    /**
     * The sync button state is recomputed each time the menu opens, so a login or logout since the
     * last opening is reflected.
     */
    private void showSyncMenu() {
        menuSyncLayout.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
        selectionMode = true;
        updateSyncButton();
    }

    /**
     * Brief success notice: a titleless, transparent dialog that back can cancel but an outside
     * tap cannot, closed automatically after a delay.
     */
    private void showSyncSuccessDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_success_layout2, (ViewGroup) findViewById(R.id.dialog_root));
        dialog.setContentView(view);
        dialog.setCancelable(true);

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // A dim amount of 0 means the FLAG_DIM_BEHIND added below produces no visible dimming.
            lp.dimAmount = 0;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        dialog.show();
        // 2 * 1000 ms, so the dialog closes two seconds after showing; the Handler runs the
        // dismissal on the main thread that created it.
        handler.postDelayed(runnable, 2 * 1000);
    }

    private void updateNextButton() {
        DebugLog.logError("count", "" + selectedCount);
        // Any positive count enables Next in white; zero, or a negative count, leaves it disabled
        // and gray.
        if (selectedCount > 0) {
            nextButton.setEnabled(true);
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            nextButton.setEnabled(false);
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.paint_text_gray));
        }
    }

    // cloud sync is only available when logged in with a group id
    private void updateSyncButton() {
        // Cloud sync needs both a login and a non-empty group id. The button's selected state is
        // set to the inverse of enabled.
        boolean enabled = syncManager.isLoggedIn(this) && !TextUtils.isEmpty(syncManager.getGroupId(this));
        if (syncCloudButton != null) {
            syncCloudButton.setEnabled(enabled);
            syncCloudButton.setSelected(!enabled);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is loaded here, not in onCreate, so changes made in the detail or edit screens
        // show up on return.
        loadContacts(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result continues the pending action; a denial does nothing further.
        if (StatusChecker.isSuccess(grantResults)) {
            if (requestCode == REQ_PERMISSION_SYNC) {
                syncNameCards();
            } else if (requestCode == REQ_PERMISSION_IMPORT) {
                startImport();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Menu actions start their dialog or screen first and then close the menu.
        switch (v.getId()) {

            case R.id.btn_fab:
                showSyncMenu();
                break;

            case R.id.text_view_header_next:
                openAtenamenScreen();
                break;

            // Tapping the menu's background layout closes the menu.
            case R.id.layout_menu_sync:
                hideSyncMenu();
                break;

            case R.id.imageView_add_contact:
                openNewContact();
                hideSyncMenu();
                break;

            case R.id.imageView_import_contact:
                showSyncLocalDialog();
                hideSyncMenu();
                break;

            case R.id.imageView_sync_cloud:
                showConfirmDialog();
                hideSyncMenu();
                break;

        }
    }


    /**
     * The progress dialog is posted to the UI thread and the sync is started from a new background
     * thread. The listener posts back to the UI thread, where a non-null json is treated as
     * failure and shown as a sync error. A null json reloads the list and shows the success
     * dialog.
     */
    public void syncNameCards() {
        final Activity activity = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An existing progress dialog is dismissed first so two do not stack.
                        if (ProgressDialogHelper.isShown()) {
                            ProgressDialogHelper.dismissCurrent();
                        }
                        ProgressDialogHelper.showDialogRes(activity, R.string.synchronize_name_card);
                    }
                });
                SyncManager.getInstance()
                        .startSync(activity, false, new ResponseListener<SyncManager.SyncStatus>() {
                            @Override
                            public void response(final Context context,final List<SyncManager.SyncStatus> status,final JSONObject json) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogHelper.dismissCurrent();
                                        if (json != null) {
                                            DialogHelper.showSyncError(ContactListActivity.this, status, json);
                                        } else {
                                            loadContacts(true);
                                            showSyncSuccessDialog();
                                        }
                                    }
                                });
                            }
                        });
            }
        };
        new Thread(runnable).start();
    }

    public void saveCheckedContacts() {
        // Reads checks from the full contactList, not the filtered view, so checks hidden by a
        // search are kept. For example, 3 checked out of 10 leaves the application list holding
        // exactly those 3.
        List<AppContacts> newCheckedList = new ArrayList<>();
        for (AppContacts contact : this.contactList) {
            if (contact.isCheckedAddress()) {
                newCheckedList.add(contact);
            }
        }

        // The application-wide list is replaced in place rather than reassigned, so holders of
        // that list see the new contents.
        FudemameApp app = ((FudemameApp) getApplicationContext());
        app.getContactList().clear();
        app.getContactList().addAll(newCheckedList);
    }

    /**
     * Show name card details screen
     */
    protected void openContactDetail(AppContacts contact) {
        // Null contacts are ignored. A contact with a group id first asks the group for access,
        // and the detail screen opens only from that callback. Other contacts open the detail
        // screen at once with the group-sync flag set to true.
        if (contact == null) return;
        if (!TextUtils.isEmpty(contact.getGroup_id())) {
            // Set before the request and cleared in the callback; the delayed runnable below reads
            // it to decide whether a progress dialog is still needed.
            pendingSync = true;
            final Activity appInfoActivity = ContactListActivity.this;
            final Long contactId = contact.getId();
            FudemameApp.sendToGroup(this, contact, new GroupNameCard.AllowGroupResponce() {
                @Override
                public void response(Context context, boolean success, JSONObject json) {
                    if (json != null) {
                        // A response whose text contains that code shows a long toast. The detail
                        // screen still opens afterwards.
                        if (json.toString().contains("9001")) {
                            Toast.makeText(getApplicationContext(),
                                    "編集権限を取得できませんでした。\n一度ログアウトし、再度ログインしてください。",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    ContactListActivity.this.pendingSync = false;
                    // Whether the detail screen needs a group sync follows the callback's success
                    // value.
                    FudemameApp.setNeedsGroupSync(success);

                    appInfoActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ProgressDialogHelper.isShown()) {
                                ProgressDialogHelper.dismissCurrent();
                            }
                            Intent intent = new Intent(appInfoActivity, ContactDetailActivity.class);
                            // The contact id is passed under the DAO property name as its key.
                            intent.putExtra(ContactsDao.Properties.Id.name, contactId);
                            intent.putExtra(KEY_RECORD_KEY, 0);
                            startActivity(intent);
                        }
                    });
                }
            });
            // The progress dialog appears only if the group response has not arrived within 800
            // ms, so fast replies show no dialog at all.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingSync) {
                        ProgressDialogHelper.showDialogRes(appInfoActivity, R.string.synchronize_name_card);
                    }
                }
            }, 800);
        } else {
            FudemameApp.setNeedsGroupSync(true);
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra(ContactsDao.Properties.Id.name, contact.getId());
            intent.putExtra(KEY_RECORD_KEY, 0);
            startActivity(intent);
        }
    }
    public void loadContacts(boolean sortByKana) {
        // A new task is created on every call with this activity as listener; its results arrive
        // in onLoaded, and sortByKana is handed to the task.
        loadTask = new ContactsLoadTask(this, sortByKana);
        loadTask.setListener(this);
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask.execute();
    }


    @Override
    public void onContactSelected(AppContacts contact) {
        openContactDetail(contact);
    }

    @Override
    public void onSelectionChanged(boolean isSelected) {
        // Each check adds one and each uncheck subtracts one. For example, 2 checked then one
        // unchecked gives 1, and unchecking that last one gives 0, which disables Next.
        if (isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        updateNextButton();
    }

    @Override
    public void onLoaded(List<AppContacts> contacts) {
        // An empty load shows the no-cards text and hides search, leaving contactList as it was.
        if (contacts.size() > 0) {
            if (contactList.size() > 0) {
                contactList.clear();
            }
            // With a group login all loaded contacts are kept. Otherwise contacts whose
            // contacts_id is in the stored preference set are deleted first.
            if (syncManager.isLoggedIn(this) && !TextUtils.isEmpty(syncManager.getGroupId(this))) {
                contactList.addAll(contacts);
            } else { // drop contacts whose ids are stored in PREF_SERVER_CONTACT_ID
                SharedPreferences pref = CommonUtils.getPreferences(getApplicationContext());
                Set<String> ids = pref.getStringSet("PREF_SERVER_CONTACT_ID", null);
                if (ids == null) {
                    contactList.addAll(contacts);
                } else {
                    // The set is copied so removals do not touch the preference's own set. Each
                    // matched id is removed after one use. For example, with the set {a} and
                    // loaded contacts with ids a, b, a, the first a is deleted, b is kept, and the
                    // second a is kept too.
                    List<String> deletedIds = new ArrayList<>(ids);
                    Iterator<AppContacts> iter = contacts.iterator();
                    while (iter.hasNext()) {
                        AppContacts ac = iter.next();
                        if (ac.getContacts_id() != null && deletedIds.contains(ac.getContacts_id())) {
                            deletedIds.remove(ac.getContacts_id());
                            ac.delete(getApplicationContext(), null, false);
                            // Drops the deleted contact from the incoming list so it is not added
                            // to contactList.
                            iter.remove();
                        } else {
                            contactList.add(ac);
                        }
                    }
                }
                SharedPreferences.Editor editor = pref.edit();
                // Writing null removes the key, so the deletions run only once per stored set.
                editor.putStringSet("PREF_SERVER_CONTACT_ID", null);
                editor.apply();
            }

            cardNameText.setVisibility(View.GONE);
            this.searchView.setVisibility(View.VISIBLE);
            // Saved checks are marked before the adapter is built, so showContactList reads the
            // right checked count.
            markCheckedContacts();
            showContactList(this.contactList);
            // An active query is applied again after the full list is shown, so a reload keeps the
            // user's filter in place.
            if (this.searchView != null) {
                String query = this.searchView.getQuery().toString();
                if (!TextUtils.isEmpty(query)) {
                    showContactList(filterContacts(this.contactList, query.trim()));
                }
            }
        } else {
            cardNameText.setVisibility(View.VISIBLE);
            this.searchView.setVisibility(View.GONE);
        }

    }

    /**
     * Restores checks by matching ids between the application list and contactList, one scan of
     * contactList per saved contact. A non-empty saved list only sets matches to true. An empty or
     * null saved list clears every check.
     */
    public void markCheckedContacts() {
        FudemameApp app = (FudemameApp) getApplicationContext();
        List<AppContacts> selectedList = app.getContactList();
        if (this.contactList == null) return;
        if (selectedList != null && selectedList.size() > 0) {
            for (AppContacts selectedContact : selectedList) {
                for (AppContacts contact : this.contactList) {
                    if (selectedContact.getId().equals(contact.getId())) {
                        contact.setCheckedAddress(true);
                        break;
                    }
                }
            }
        } else {
            for (AppContacts contact : this.contactList) {
                contact.setCheckedAddress(false);
            }
        }
    }

    public void showContactList(List<AppContacts> contacts) {
        // Every call builds a fresh adapter and resets selectedCount from its checked count. For
        // example, a filter showing 5 contacts with 2 checked sets the count to 2.
        contactListAdapter = new ContactListAdapter(this, contacts);
        contactListAdapter.setContactCheckListener(this);
        contactListAdapter.setSelectionListener(this);
        contactListAdapter.setItems(contacts);
        addressBookLayout.setAdapter(contactListAdapter);
        selectedCount = contactListAdapter.getCheckedCount();
        updateNextButton();
    }

    private void setupSearchView(SearchView searchView) {
        searchView.setQueryHint(getString(R.string.text_search_hint));
        // These support-library ids must exist in the SearchView layout, since the found views are
        // used without null checks. They restyle the text plate and the search and clear icons.
        View plateView = searchView.findViewById(android.support.design.R.id.search_plate);
        plateView.setBackgroundResource(R.drawable.background_search_address);
        ImageView magView = (ImageView) searchView.findViewById(android.support.design.R.id.search_button);
        magView.setImageResource(R.drawable.ic_search_black_24dp);
        ImageView closeView = (ImageView) searchView.findViewById(android.support.design.R.id.search_close_btn);
        closeView.setImageResource(R.drawable.ic_clear_black_18dp);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Relayout on focus change so the list area adjusts when the search field gains or
                // loses focus.
                addressBookLayout.requestLayout();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit filters with the trimmed query and closes the keyboard by clearing focus,
                // returning true as handled. An empty query shows the full list.
                if (!TextUtils.isEmpty(query) && query.length() > 0) {
                    List<AppContacts> results = filterContacts(contactList, query.trim());
                    showContactList(results);
                } else {
                    showContactList(contactList);
                }
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke with the same rules as submit. It returns false, and
                // an empty query restores the full list.
                if (!TextUtils.isEmpty(query) && query.length() > 0) {
                    List<AppContacts> results = filterContacts(contactList, query.trim());
                    showContactList(results);
                } else {
                    showContactList(contactList);
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search always shows the full list again.
                showContactList(contactList);
                return false;
            }
        });
    }
    /**
     * Case-sensitive substring search over each contact. Fields are tried in a fixed order: name,
     * name kana, address, station, organization fields, phone, email, URL. The first match adds
     * the contact once and moves to the next one. Null or empty input returns an empty list.
     */
    private List<AppContacts> filterContacts(List<AppContacts> results, String query) {
        List<AppContacts> contacts = new ArrayList<>();
        if (results == null || results.size() <= 0) return contacts;
        for (AppContacts contact : results) {
            // Last and first names are joined with a space and trimmed. For example, last "Sato"
            // with an empty first name becomes "Sato", so a query of "Sato" matches.
            if ((contact.getLastname() + " " + contact.getFirstname()).trim().contains(query)) {
                contacts.add(contact);
            } else if ((contact.getLastkana() + " " + contact.getFirstkana()).trim().contains(query)) {
                contacts.add(contact);
            } else {
                boolean breakMe = false;
                for (Addresses address : contact.mAddresses) {
                    // Region, city and street are joined with no separator, so a query can span
                    // the boundary between two of them.
                    String addressString = (address.getRegion() +
                            address.getCity() +
                            address.getStreet()).trim();
                    if (!TextUtils.isEmpty(addressString) && addressString.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                        break;
                    } else if (!TextUtils.isEmpty(address.getStation()) && address.getStation().contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                        break;
                    }
                }
                // breakMe skips the remaining field groups once the contact has been added, so no
                // contact is listed twice.
                if (breakMe) continue;

                // Organization fields are checked only when an organization exists and is not
                // empty. Name, kana, the two departments and the title are tried in order until
                // one matches.
                if (contact.mOrganization != null && !contact.mOrganization.isEmptyData()) {
                    String orgName = contact.mOrganization.getName();
                    if (!TextUtils.isEmpty(orgName) && orgName.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                    }
                    String orgKana = contact.mOrganization.getKana();
                    if (!breakMe && !TextUtils.isEmpty(orgKana) && orgKana.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                    }
                    String orgDept1 = contact.mOrganization.getDept1();
                    if (!breakMe && !TextUtils.isEmpty(orgDept1) && orgDept1.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                    }
                    String orgDept2 = contact.mOrganization.getDept2();
                    if (!breakMe && !TextUtils.isEmpty(orgDept2) && orgDept2.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                    }
                    String orgTitle = contact.mOrganization.getTitle();
                    if (!breakMe && !TextUtils.isEmpty(orgTitle) && orgTitle.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                    }

                }
                if (breakMe) continue;

                // Phone, email and URL are each scanned until the first containing value is found.
                for (Telephones telephone : contact.mTelephones) {
                    String telNumber = telephone.getNumber();
                    if (!TextUtils.isEmpty(telNumber) && telNumber.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                        break;
                    }
                }
                if (breakMe) continue;
                for (Emails email : contact.mEmails) {
                    String emailAddress = email.getAddress();
                    if (!TextUtils.isEmpty(emailAddress) && emailAddress.contains(query)) {
                        contacts.add(contact);
                        breakMe = true;
                        break;
                    }
                }
                if (breakMe) continue;
                // The URL scan is the last check, so a match needs only a break and no flag.
                for (Weburls url : contact.mWeburls) {
                    String urlString = url.getUrl();
                    if (!TextUtils.isEmpty(urlString) && urlString.contains(query)) {
                        contacts.add(contact);
                        break;
                    }
                }

            }
        }
        return contacts;
    }

}
