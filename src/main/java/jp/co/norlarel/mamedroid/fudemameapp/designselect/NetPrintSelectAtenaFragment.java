/*
 * Lists all contacts with checkboxes, lets the user pick a sender and recipients, and hands the
 * checked recipients to a NetPrintSendTask as a print job. The contacts list is shared by the
 * adapter, select-all, deselect-all and printSelected, which reads each contact's checked flag.
 * selectedCount tracks that state only to show or hide the next button. The sender is reloaded
 * from the application object whenever it is needed and after the sender picker returns. While a
 * send runs the screen is kept on and a progress dialog shows progress; at the end the print
 * number goes to the host and the flow advances.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.ContactListAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.SenderActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AddressBookRelativeLayout;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;
import jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.DebugLog;
import jp.co.norlarel.mamedroid.fudemameapp.storage.ObjectStore;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NetPrintSelectAtenaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NetPrintSelectAtenaFragment extends Fragment implements View.OnClickListener, ContactListAdapter.ContactCheckListener, ContactListAdapter.SelectionListener {

    /**
     * The last sender loaded by refreshSenderInfo. printSelected loads the sender again rather
     * than reading this field.
     */
    private GameEntry senderInfo = null;
    private TextView senderNameView = null;
    private TextView senderAddressView = null;
    private TextView selectAllView = null;
    private TextView deselectAllView = null;

    /**
     * Starts empty so the first loadContacts call fetches from the database. Once filled, the list
     * is reused and its checked flags persist.
     */
    private List<AppContacts> contacts = new ArrayList<>();
    private SearchView searchView   = null;
    private ContactListAdapter contactAdapter;
    private AddressBookRelativeLayout addressBookLayout;
    /**
     * The number of checked contacts, updated by loadContacts, the selection callback, select-all
     * and deselect-all. Only whether it is above zero is used, to decide if the next button shows.
     */
    private int selectedCount;

    /**
     * Taken from the stored address data's height in onCreateView and passed to the send task as
     * its copies value. It stays 0 when that data fails to load.
     */
    private int maxCount = 0;

    private RelativeLayout nextButtonLayout = null;

    private ProgressDialog progressDialog = null;

    public NetPrintSelectAtenaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NetPrintSelectAtenaFragment.
     */
    public static NetPrintSelectAtenaFragment newInstance() {
        NetPrintSelectAtenaFragment fragment = new NetPrintSelectAtenaFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_netprint_selectatena, container, false);
        // Returns before any view lookups if inflation produced nothing.
        if (view == null) {
            return view;
        }

        View senderInfoLayout = view.findViewById(R.id.layout_netprint_sender);
        senderInfoLayout.setOnClickListener(this);
        senderNameView = (TextView)view.findViewById(R.id.text_view_netprint_sender_name);
        senderAddressView = (TextView)view.findViewById(R.id.text_view_netprint_sender_address);

        nextButtonLayout = (RelativeLayout)view.findViewById(R.id.layout_button_netprint_next);
        nextButtonLayout.setOnClickListener(this);

        selectAllView = (TextView)view.findViewById(R.id.text_view_select_all);
        deselectAllView = (TextView)view.findViewById(R.id.text_view_deselect_all);
        selectAllView.setOnClickListener(this);
        deselectAllView.setOnClickListener(this);

        searchView = (SearchView) view.findViewById(R.id.search_contacts);
        // The search box is hidden on this screen.
        searchView.setVisibility(View.GONE);

        addressBookLayout = (AddressBookRelativeLayout) view.findViewById(R.id.relative_layout_address_book);

        // loadContacts uses nextButtonLayout and addressBookLayout, so it must run after they are
        // bound above.
        loadContacts();
        refreshSenderInfo();

        // 枚数の準備
        ObjectStore objStore = new ObjectStore(getContext());
        // The data type must be set before load so the address data is the one read. dimensions is
        // only read when load returns true.
        objStore.setDataType(ObjectStore.DataType.atnData);
        if (objStore.load()) {
            maxCount = objStore.dimensions.getHeight();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fields are cleared here as well as from finalize.
        release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the keep-screen-on flag set by printSelected, covering a fragment that leaves
        // before the send ends.
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void release() {
        senderInfo = null;
        senderNameView = null;
        senderAddressView = null;
        searchView   = null;
        // contacts may already be null from an earlier release, since both onDestroy and finalize
        // call this method.
        if (contacts != null) {
            if (contacts.size() > 0) {
                contacts.clear();
            }
            contacts = null;
        }
        contactAdapter = null;
        addressBookLayout = null;
        nextButtonLayout = null;

        progressDialog = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            release();
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves the four views registered in onCreateView; clicks from any other
        // view fall through without effect.
        switch (view.getId()) {
            case R.id.layout_netprint_sender:
                openSenderPicker();
                break;
            case R.id.layout_button_netprint_next:
                printSelected();
                break;
            case R.id.text_view_select_all:
                selectAll();
                break;
            case R.id.text_view_deselect_all:
                deselectAll();
                break;
            default:
                break;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Any current dialog is dismissed first so only one is tracked in progressDialog. The new
     * dialog cannot be cancelled by the user.
     */
    private void showProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("処理中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Gathers the checked contacts, recreates the output directory and resets the host's extra
     * items. It then starts a NetPrintSendTask with the selection, the sender and the host's order
     * code, paper name and category id.
     */
    public void printSelected() {
        ArrayList<AppContacts> selectedContacts = new ArrayList<>();
        // The host's copies are the number of checked recipients, while the task's copies come
        // from maxCount. For example, 5 of 20 contacts checked gives setCopies(5) on the host.
        for (AppContacts contact : contacts) {
            if (contact.isCheckedAddress()) {
                selectedContacts.add(contact);
            }
        }

        ((NetPrintActivity)getActivity()).setCopies(selectedContacts.size());

        String atenaDirPath = EditorUtils.getAtenaDir(getContext());
        // The atena directory is deleted and created again so it starts empty for this send.
        if (EditorUtils.fileExists(atenaDirPath)) {
            EditorUtils.deletePath(atenaDirPath); // ディレクトリごと削除
        }
        EditorUtils.ensureDir(atenaDirPath, true); // ディレクトリを作成

        ((NetPrintActivity)getActivity()).resetExtraItems();
        // The callbacks touch the dialog and the host. onResult and onCancelled check getActivity
        // because the task can finish after the fragment has left its activity.
        NetPrintSendTask sendTask = new NetPrintSendTask(getContext(), new NetPrintSendTask.SendTaskListener() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onResult(String printNo) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                ((NetPrintActivity)getActivity()).setDesignId(printNo);
                backToSelectAtena();
            }

            @Override
            public void onProgress(String current, String max, String errorMsg) {
                // An empty errorMsg is a normal tick shown as current/max, for example 3/10. A
                // non-empty one is added to the host's extra items and not shown in the dialog.
                if (errorMsg.isEmpty()) {
                    setProgressMessage("処理中...("+current+"/"+max+")");
                } else if (getActivity() != null) {
                    ((NetPrintActivity) getActivity()).addExtraItem(errorMsg);
                }
            }

            @Override
            public void onCancelled() {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                Window window = getActivity().getWindow();
                // A cancel only clears the keep-screen-on flag; the flow does not advance.
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        // Every input is set before execute. The sender is loaded fresh here, not taken from
        // senderInfo.
        sendTask.setContacts(selectedContacts);
        sendTask.setTemplateData(loadSenderInfo());
        sendTask.setJobId(((NetPrintActivity)getActivity()).getOrderCode());
        sendTask.setPaperId(((NetPrintActivity)getActivity()).getPaperName());
        sendTask.setCategoryId(((NetPrintActivity)getActivity()).getCategoryId());
        sendTask.setCopies(maxCount);

        sendTask.execute();

        // Set after execute starts the task. It is cleared by backToSelectAtena, onCancelled or
        // onDetach.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Request code checked in onActivityResult. Any result from the picker, a cancel included,
     * triggers a sender refresh.
     */
    private final static int SENDERINFO_RETURN = 10001;
    public void openSenderPicker() {
        Intent intent = new Intent(getActivity(), SenderActivity.class);
        startActivityForResult(intent, SENDERINFO_RETURN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SENDERINFO_RETURN) {
            refreshSenderInfo();
        }
    }

    private GameEntry loadSenderInfo() {
        // The application object holds the chosen sender contact, and AddressRepository turns it
        // into the entry that is shown and sent.
        return AddressRepository.getEntry(((FudemameApp)getActivity().getApplicationContext()).getSenderContact());
    }

    private void refreshSenderInfo() {
        senderInfo = loadSenderInfo();
        // A null entry leaves the views showing their previous text. The view null checks cover
        // calls made after release.
        if (senderInfo != null) {
            if (senderNameView != null) {
                // The name view shows the entry's getUrl value and the address view its getIcon
                // value.
                senderNameView.setText(senderInfo.getUrl());
            }
            if (senderAddressView != null) {
                senderAddressView.setText(senderInfo.getIcon());
            }
        }
    }

    /**
     * Loads all contacts and shows the next button when any of them is checked.
     */
    public void loadContacts() {
        // Fetches only when the list is empty, so checked flags set earlier survive a recreated
        // view. A new adapter is still built on every call.
        if (contacts.size() <= 0) {
            contacts = DataManager.getInstance(getContext()).getAllContacts(getContext());
        }

        setContacts(contacts);
        // The count is rebuilt from the flags each time. For example, 3 checked contacts give
        // selectedCount 3 and a visible next button.
        selectedCount = 0;

        for (AppContacts contact : contacts) {
            if (contact.isCheckedAddress()) {
                selectedCount++;
            }
        }

        if (selectedCount > 0) {
            nextButtonLayout.setVisibility(View.VISIBLE);
        } else {
            nextButtonLayout.setVisibility(View.GONE);
        }
    }

    public void backToSelectAtena() {
        // Advances with the select-atena step id after onResult has stored the print number as the
        // design id.
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((NetPrintActivity)getActivity()).advanceStep(NetPrintActivity.NetPrintStep.ID_FRAGMENT_NETPRINT_SELECT_ATENA);
    }

    public void setContacts(List<AppContacts> contacts) {
        // Builds a new adapter over the same list on every call, which is how select-all and
        // deselect-all redraw the checkboxes. The fragment receives both the check and the
        // selection callbacks.
        contactAdapter = new ContactListAdapter(getContext(), contacts);
        contactAdapter.setContactCheckListener((ContactListAdapter.ContactCheckListener)this);
        contactAdapter.setSelectionListener((ContactListAdapter.SelectionListener)this);
        addressBookLayout.setAdapter(contactAdapter);
    }

    @Override
    public void onSelectionChanged(boolean fromClick) {
        updateSelectedCount(fromClick);
    }

    public void updateSelectedCount(boolean fromClick) {
        // Each callback moves the count by one: true adds, false subtracts. Starting from 2, one
        // uncheck gives 1 and the button stays; a second gives 0 and hides it.
        if (fromClick)
            selectedCount++;
        else
            selectedCount--;


        // Logs the running count at warning level.
        DebugLog.logWarning("count", "" + selectedCount);

        if (selectedCount > 0) {
            nextButtonLayout.setVisibility(View.VISIBLE);
        } else {
            nextButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Required by ContactCheckListener; picking a single contact does nothing on this screen.
     */
    @Override
    public void onContactSelected(AppContacts contact) {
        // Not used on this screen
    }

    private void selectAll() {
        // Both buttons stay disabled until the posted runnable enables them again 600 ms later.
        selectAllView.setEnabled(false);
        deselectAllView.setEnabled(false);

        if (contacts != null) {
            for (AppContacts contact : contacts) {
                if (contact != null) {
                    contact.setCheckedAddress(true);
                }
            }
            setContacts(contacts);
            // Every contact is now checked, so the count is the list size; an empty list hides the
            // next button.
            selectedCount = contacts.size();

            if (selectedCount > 0) {
                nextButtonLayout.setVisibility(View.VISIBLE);
            } else {
                nextButtonLayout.setVisibility(View.GONE);
            }
        }

        // A Handler created here uses the calling thread's looper, which is the main thread for a
        // click.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                selectAllView.setEnabled(true);
                deselectAllView.setEnabled(true);
            }
        };
        handler.postDelayed(r, 600);
    }

    private void deselectAll() {
        deselectAllView.setEnabled(false);
        selectAllView.setEnabled(false);

        if (contacts != null) {
            for (AppContacts contact : contacts) {
                if (contact != null) {
                    contact.setCheckedAddress(false);
                }
            }
            setContacts(contacts);
            // Nothing is checked, so the count resets to 0 and the next button is hidden.
            selectedCount = 0;

            nextButtonLayout.setVisibility(View.GONE);
        }

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                deselectAllView.setEnabled(true);
                selectAllView.setEnabled(true);
            }
        };
        // Same 600 ms re-enable as in selectAll, restoring both buttons together.
        handler.postDelayed(r, 600);
    }
}
