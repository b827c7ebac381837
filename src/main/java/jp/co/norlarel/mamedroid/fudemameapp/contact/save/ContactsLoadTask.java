/*
 * Loads every contact stored in the app database on a background thread, optionally leaving out
 * deleted ones. It shows a progress dialog while loading and returns the list to a callback on the
 * main thread.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.save;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;

public class ContactsLoadTask extends AsyncTask<Void, Void, List<AppContacts>> {


    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private List<AppContacts> contacts;
    private final boolean excludeDeleted;
    public ContactsCallback listener;

    public ContactsLoadTask(Context context, boolean excludeDeleted) {
        this.context = context;
        this.excludeDeleted = excludeDeleted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.contacts = new ArrayList<>();
        ProgressDialogHelper.showDialogRes(context, R.string.msg_proccessing);
    }

    @Override
    protected List<AppContacts> doInBackground(Void... params) {
        // onPreExecute creates the list, so it is not null here. The cleared list is then replaced
        // by the one DataManager returns, and excludeDeleted picks the method that leaves deleted
        // items out.
        if (contacts != null) {
            contacts.clear();
            if (!excludeDeleted) {
                contacts = DataManager.getInstance(context.getApplicationContext()).getAllContacts(context);
            } else {
                contacts = DataManager.getInstance(context.getApplicationContext()).getAllContacts_excludeDeletedItem(context);
            }
        }

        return contacts;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<AppContacts> list) {
        super.onPostExecute(list);
        // The progress dialog is dismissed only when a listener is set, so the listener must be
        // assigned before the task completes.
        if (listener != null) {
            ProgressDialogHelper.dismissCurrent();
            listener.onLoaded(list);
        }
    }

    public void setListener(ContactsCallback listener) {
        this.listener = listener;
    }


    public interface ContactsCallback {
        void onLoaded(List<AppContacts> contacts);
    }
}
