/*
 * Reads every phone contact into a list of id, name and phonetic-name entries and hands that list
 * to the list widget's adapter. The same list is later scanned for rows the adapter marked
 * primary. Import runs in two steps: ContactLookupTask fetches the full records of the checked
 * ids, and its callback then saves each record. After that it closes the progress dialog, reports
 * RESULT_OK and finishes. The import button follows the check state through the adapter's
 * selection listener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.ContactAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactSystem;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AddressBookRelativeLayout;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.ContactRecord;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.LabeledValue;
import jp.co.norlarel.mamedroid.fudemameapp.contact.save.ContactLookupTask;

/**
 * Lists the phone's contacts with check boxes; the checked ones are read in full, stored as new
 * contacts with a link row to the phone contact, and RESULT_OK tells the list to reload.
 */
public class ContactImportActivity extends AppCompatActivity {

    /**
     * One row per phone contact: label is the contact id, value the display name, type the
     * phonetic name (the kana index of the list).
     */
    private final List<LabeledValue> phoneContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_import);

        findViewById(R.id.image_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View importButton = findViewById(R.id.text_view_header_next);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importCheckedContacts();
            }
        });
        // No row is checked at start, so import stays off until the first check.
        importButton.setEnabled(false);

        // The list is filled before the adapter is built, so the adapter starts from the full set
        // of rows.
        loadPhoneContacts();
        ContactAdapter adapter = new ContactAdapter(this, phoneContacts);
        // The adapter toggles a row's check only when a listener is set; the import button is
        // enabled while any row is checked.
        adapter.setSelectionListener(new ContactAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(boolean isSelected) {
                // The flag passed in is ignored, and the checked rows are recounted from the list
                // instead. Unchecking one of two checked rows therefore still leaves the button
                // enabled.
                importButton.setEnabled(!getCheckedIds().isEmpty());
            }
        });
        AddressBookRelativeLayout addressBookLayout = findViewById(R.id.relative_layout_address_book);
        addressBookLayout.setAdapterImportContact(adapter);
    }

    private void loadPhoneContacts() {
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHONETIC_NAME
        };
        // There is no selection and no sort order, so every contact the provider returns is listed
        // in the provider's order.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
        // A null cursor leaves the list empty. No row can then be checked, so import never becomes
        // enabled.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                phoneContacts.add(new LabeledValue(
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)),
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME))));
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
    }

    /**
     * The ids of the checked rows: the adapter marks a checked row primary.
     */
    private ArrayList<String> getCheckedIds() {
        // The ids come back in list order, and each id is the contact's id string taken from the
        // label.
        ArrayList<String> ids = new ArrayList<>();
        for (LabeledValue contact : phoneContacts) {
            if (contact.isPrimary()) {
                ids.add(contact.getLabel());
            }
        }
        return ids;
    }

    private void importCheckedContacts() {
        ArrayList<String> ids = getCheckedIds();
        // The button is only enabled while some row is checked, but this guard keeps an empty id
        // list from ever reaching the lookup task.
        if (ids.isEmpty()) {
            return;
        }

        ContactLookupTask task = new ContactLookupTask(this, ids);
        task.setListener(new ContactLookupTask.LookupCallback() {
            @Override
            public void onLoaded(List<ContactRecord> contacts) {
                // Each save catches its own IOException, so one failing record does not stop the
                // rest.
                for (ContactRecord record : contacts) {
                    saveContact(record);
                }
                ProgressDialogHelper.dismissCurrent();
                // RESULT_OK is sent even if some records failed to save.
                setResult(RESULT_OK);
                finish();
            }
        });
        task.execute();
    }

    private void saveContact(ContactRecord record) {
        try {
            // Builds the app contact from the fetched phone record, then inserts it as a new row.
            AppContacts contact = new AppContacts().updateInfoFromContactSystem(this, record);
            Long id = contact.insert(this);
            // A null id means no contact row was written, so no link row is made for it either.
            if (id != null) {
                // Passing null as the first argument leaves the key for the DAO to assign. The row
                // pairs the new app contact id with the phone contact id, widened to long, and the
                // record's last-updated value.
                DataManager.getInstance(this).getDaoSession().getContactSystemDao().insert(
                        new ContactSystem(null, id, (long) record.getId(), record.getLastUpdated(), false));
            }
        } catch (IOException e) {
            // The failure is only logged, and that contact is left out of the import.
            e.printStackTrace();
        }
    }
}
