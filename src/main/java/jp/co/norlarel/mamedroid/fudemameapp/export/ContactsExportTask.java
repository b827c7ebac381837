/*
 * Runs the contact export off the UI thread: doInBackground loads every contact and writes a UTF-8
 * CSV with a leading byte order mark to the given file, then returns whether it finished. The
 * UI-thread callbacks pass start, progress, finish and cancellation on to the listener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;

public class ContactsExportTask extends AsyncTask<File, Integer, Boolean> {

    public interface ExportListener {
        void onStart();
        void onProgress(int value);
        void onFinish(Boolean result);
        void cancel();
    }

    /**
     * Held weakly so a pending task does not keep the context alive.
     */
    private final WeakReference<Context> contextRef;
    private ExportListener listener;

    public ContactsExportTask(Context context, ExportListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }


    /**
     * Writes a header line, then one line per contact, each ended by '\n'; an empty contact list
     * leaves only the byte order mark and still returns true.
     */
    @Override
    protected Boolean doInBackground(File... params) {
        // Only the first file is used; a null one fails without touching storage.
        if (params[0] == null) {
            return false;
        }

        OutputStreamWriter outputStreamWriter = null;
        PrintWriter writer = null;
        boolean result = false;

        try {
            FileOutputStream fos = new FileOutputStream(params[0]);
            outputStreamWriter =
                new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            writer = new PrintWriter(outputStreamWriter);
            // byte order mark
            writer.print('\uFEFF');

            List<AppContacts> list =
                DataManager.getInstance(contextRef.get()).getAllContacts(contextRef.get());

            ContactCsvFormatter formatter = new ContactCsvFormatter();
            String title = formatter.toCsv(list);

            if (!TextUtils.isEmpty(title)) {
                writer.print(title);
                writer.print('\n');

                for (AppContacts contact : list) {
                    writer.print(formatter.toRow(contact));
                    writer.print('\n');
                }
            }

            // PrintWriter does not throw IOException on writes, so the catch is only reached when
            // opening the file fails.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer also closes the wrapped stream writer and file stream.
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // listener must be non-null for every callback here.
        listener.cancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        listener.onFinish(result);
    }
}
