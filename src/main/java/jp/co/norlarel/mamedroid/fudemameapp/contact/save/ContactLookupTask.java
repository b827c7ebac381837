/*
 * Loads full contact records for a list of contact ids on a background thread and passes them to a
 * callback on the main thread. onPreExecute creates the result list and shows a progress dialog.
 * doInBackground queries the contacts provider once per id and builds records with
 * ContactRecord.fromCursor. onPostExecute passes the list to the listener if one is set, so the
 * listener must be set before the task finishes or the results are dropped.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.save;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.ContactRecord;

public class ContactLookupTask extends AsyncTask<Void, Void, List<ContactRecord>> {


    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ArrayList<String> contactIds;
    private List<ContactRecord> contacts;
    public LookupCallback listener;


    public ContactLookupTask(Context context, ArrayList<String> contactIds) {
        this.context = context;
        this.contactIds = contactIds;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.contacts = new ArrayList<>();
        ProgressDialogHelper.showDialogRes(context, R.string.msg_proccessing);
    }

    @Override
    protected List<ContactRecord> doInBackground(Void... params) {
        if (contacts.size() > 0) contacts.clear();
        final ContentResolver resolver = context.getContentResolver();

        // Ids are looked up one at a time, and the results keep the order of contactIds. An id
        // with no matching contact adds nothing, so the result can be shorter than the id list.
        // The finally block closes each cursor even if fromCursor throws, and that exception is
        // not caught here.
        for (int i = 0; i < contactIds.size(); i++) {
            final String where = ContactsContract.Contacts._ID + " = ?";
            final String[] whereArgs = new String[]{String.valueOf(contactIds.get(i))};
            Cursor cursor = null;
            try {
                cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, where, whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final ContactRecord record = ContactRecord.fromCursor(context, cursor, resolver);
                        contacts.add(record);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return contacts;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<ContactRecord> list) {
        super.onPostExecute(list);
        if (listener != null) {
            listener.onLoaded(list);
        }
    }

    public void setListener(LookupCallback listener) {
        this.listener = listener;
    }


    public interface LookupCallback {
        void onLoaded(List<ContactRecord> contacts);
    }
}
