/*
 * Lists the stored profile contacts so the user can pick a sender. Checking an entry stores it on
 * the application object and in preferences, then closes with RESULT_OK after a short delay.
 * Tapping a row opens the detail screen, first running a group sync when the contact has a group
 * id. The floating button opens the editor for a new record. The list is reloaded from DataManager
 * on every onResume, so changes made in the editor or detail screens appear on return. A
 * DiskImageFetcher created in onCreate loads thumbnails and follows the activity lifecycle:
 * resume, restart on pause, close on destroy.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.AppContactAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.DebugLog;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.GroupNameCard;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.export.PreferenceStore;
import jp.co.norlarel.mamedroid.fudemameapp.image.ConnectionUtil;
import jp.co.norlarel.mamedroid.fudemameapp.image.DiskImageFetcher;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import org.json.JSONObject;

public class SenderActivity extends AppCompatActivity {
    /**
     * True from the start of a group sync in openContactDetail until its response arrives; the 800
     * ms delayed check reads it so that a fast response never shows the progress dialog.
     */
    private boolean syncing = false;

    private ListView listView;
    private TextView emptyView;
    private AppContactAdapter adapter;
    /**
     * Replaced with a freshly loaded list on each onResume; the adapter is rebuilt around the new
     * list.
     */
    private List<AppContacts> contacts;
    public DiskImageFetcher imageLoader;

    /**
     * Creates a new adapter over the current contacts and attaches it, using a different row
     * layout when the EditorUtils package check is true. It is called from onResume after contacts
     * is reloaded and needs listView, which onCreate sets.
     */
    private void setupAdapter() {
        int layoutId = EditorUtils.isCanonPackage(this) ?
                R.layout.list_item_sender_canon :
                R.layout.list_item_sender;

        adapter = new AppContactAdapter(this, layoutId, contacts,
                new AppContactAdapter.OnContactCheckedListener() {
            @Override
            public void onContactChecked(AppContacts selectedItem) {
                // The sender is kept in two places: on FudemameApp for the running process, and in
                // preferences as the id's decimal string, e.g. id 12 is stored as "12". onStart
                // calls loadSenderContact on every start.
                DebugLog.logWarning(getClass().getName(), selectedItem);
                ((FudemameApp) getApplicationContext()).setSenderContact(selectedItem);
                // プリファレンスに保存
                PreferenceStore.savePreference(getApplicationContext(),
                        "postcard_data.txt", "PREF_SENDER_ID", "" + selectedItem.getId());
                // Redraws the rows so the new check mark is visible before the screen closes.
                adapter.notifyDataSetChanged();
                // The 300 ms delay lets the check mark show before finish; no Intent data is
                // attached, so the choice travels only through the stored sender.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 300);
            }
        });

        listView.setAdapter(adapter);
    }

    /**
     * Results from the editor and detail screens (request code 1) are not inspected; the list is
     * reloaded in onResume anyway.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The back key reports RESULT_CANCELED explicitly, while the header back button only calls
        // finish and leaves the default result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_layout);

        // ヘッダ作成
        final HeaderView header = findViewById(R.id.gr_header);
        header.setTitle(R.string.header_profile);
        header.setBackButton(R.drawable.pre_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyView = (TextView) findViewById(R.id.txt_no_profile);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openContactDetail((AppContacts) parent.getItemAtPosition(position));
            }
        });

        // 新規作成ボタン
        FloatingActionButton contactAddButton = (FloatingActionButton) findViewById(R.id.btn_fab);
        contactAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SenderActivity.this, ContactEditActivity.class);
                // The same record_key value 2 is passed by every detail launch in
                // openContactDetail.
                intent.putExtra("record_key", 2);
                startActivityForResult(intent, 1);
            }
        });

        // Thumbnails are loaded at the image_thumbnail_size dimension, converted to pixels.
        int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        imageLoader = new DiskImageFetcher(this, size);
        imageLoader.initForActivity(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading pauses during a fling only when ConnectionUtil reports offline; any
                // other scroll state resumes it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // フリング中は条件により画像の読み込みを一時停止
                    if (!ConnectionUtil.isOnline()) {
                        imageLoader.setPaused(true);
                    }
                }
                else {
                    imageLoader.setPaused(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        imageLoader.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with resume in onResume, so the fetcher is restarted on each pause and resumed
        // before the list is rebuilt.
        imageLoader.restart();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.resume();
        // The adapter is detached first because the old adapter wraps the same list that is
        // cleared next.
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (contacts != null && contacts.size() > 0) {
            contacts.clear();
        }
        contacts = DataManager.getInstance(getApplicationContext()).getAllContactsProfile(this);

        // The empty label is shown exactly when the freshly loaded list has no entries.
        if (contacts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
        // A new adapter is created on each resume instead of refilling the old one.
        setupAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((FudemameApp) getApplicationContext()).loadSenderContact();
    }

    /**
     * 詳細画面に遷移
     */
    private void openContactDetail(final AppContacts item) {
        // Three paths: when the package check is true, open the detail screen at once; when a
        // group id is present, sync with the group first; otherwise mark group sync as needed and
        // open the detail screen.
        if (EditorUtils.isCanonPackage(this)) {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra(ContactsDao.Properties.Id.name, item.getId());
            intent.putExtra("db_key", 0);
            intent.putExtra("record_key", 2);
            startActivityForResult(intent, 1);
        }
        else if (!TextUtils.isEmpty(item.getGroup_id())) {
            // item.getGroup_id()があるってことはグループ同期するってことね・・・
            syncing = true;
            // The id is captured in a final local so the callback can use it later.
            final Long contactId = item.getId();
            final SenderActivity activity = this;
            // The response copies needsMstRefresh into FudemameApp and posts the dialog dismissal
            // and the launch through runOnUiThread, so they run on the UI thread whichever thread
            // delivers the callback.
            FudemameApp.sendToGroup(this, item, new GroupNameCard.AllowGroupResponce() {
                @Override
                public void response(Context context, boolean needsMstRefresh, JSONObject obj) {
                    syncing = false;
                    FudemameApp.setNeedsGroupSync(needsMstRefresh);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ProgressDialogHelper.isShown()) {
                                ProgressDialogHelper.dismissCurrent();
                            }
                            Intent intent = new Intent(activity, ContactDetailActivity.class);
                            intent.putExtra(ContactsDao.Properties.Id.name, contactId);
                            intent.putExtra("db_key", 0);
                            intent.putExtra("record_key", 2);
                            startActivityForResult(intent, 1);
                        }
                    });
                }
            });
            // The dialog appears only if the sync is still running after 800 ms. A response before
            // then clears syncing, so no dialog is shown. A later response dismisses the dialog
            // through the isShown check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (syncing) {
                        ProgressDialogHelper.showDialogRes(activity, R.string.synchronize_name_card);
                    }
                }
            }, 800);
        }
        else {
            // A contact without a group id always sets the group-sync flag to true before the
            // detail screen opens.
            FudemameApp.setNeedsGroupSync(true);
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra(ContactsDao.Properties.Id.name, item.getId());
            intent.putExtra("db_key", 0);
            intent.putExtra("record_key", 2);
            startActivityForResult(intent, 1);
        }
    }
}
