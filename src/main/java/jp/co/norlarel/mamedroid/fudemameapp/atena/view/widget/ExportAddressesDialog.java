/*
 * Offers an export button that writes the address book to a CSV file and passes it to a share
 * intent. A tap first checks the storage write permission and asks for it when it is missing, so
 * exportCsv runs only once the permission is granted. exportCsv starts a ContactsExportTask on a
 * file in the app's external files directory. When the task finishes, it shares that file through
 * a FileProvider URI. exportPath remembers the shared file so that onDestroy can delete it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.export.ContactsExportTask;

public class ExportAddressesDialog extends DialogFragment {

    /**
     * Stays empty until a finished export has produced a file, and goes back to empty after that
     * file is deleted.
     */
    private String exportPath = "";
    private final View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestExport();
        }
    };

    private void requestExport() {
        // 10045 is the request code that onRequestPermissionsResult checks before exporting.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            exportCsv(getActivity());
        } else {
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE  },
                    10045);
        }
    }

    /**
     * Does nothing when no path is recorded or the file is already gone. When the file exists, the
     * path is cleared whatever delete returns.
     */
    public void deleteExportFile() {
        if (!TextUtils.isEmpty(exportPath)) {
            File exportedFile = new File(exportPath);
            if (exportedFile.exists()) {
                exportedFile.delete();
                exportPath = "";
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_ending_message_2);
        Button btn = (Button)dialog.findViewById(R.id.btn_export_addresses);
        if (btn != null) {
            btn.setOnClickListener(exportClickListener);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        this.deleteExportFile();
        super.onDestroy();
    }

    /**
     * Dismissal is handled by calling dismiss() instead of the superclass handler.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested. A denial
        // leaves the dialog open with no export.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 10045) {
                exportCsv(getActivity());
            }
        }
    }

    public void exportCsv(Context activity) {
        // Without mounted external storage, a toast is shown and no task starts.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, "SDカードがマウントされていないため、送信をキャンセルします", Toast.LENGTH_SHORT).show();
            return;
        }

        String suffix = AddressRepository.getFileSuffix();

        // getExternalFilesDir is app-specific. The file name is csv_file_name + suffix +
        // csv_file_extension, so exports with different suffixes get different files.
        final File outputDir = activity.getExternalFilesDir(null);
        final File outputFile = new File(outputDir, activity.getResources().getString(R.string.csv_file_name) +
                suffix + activity.getResources().getString(R.string.csv_file_extension));

        new ContactsExportTask(activity, new ContactsExportTask.ExportListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            @SuppressLint("QueryPermissionsNeeded")
            public void onFinish(Boolean result) {
                // Success is judged by whether the file exists; the result flag is not read.
                if (outputFile.exists()) {
                    exportPath = outputFile.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.title_for_sending_email));
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.message_for_sending_email));
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths configured for this authority.
                    Uri screenshotUri = FileProvider.getUriForFile(getContext(), "jp.co.fudemame.fudeandroid.provider", outputFile);
                    intent.putExtra(Intent.EXTRA_STREAM, screenshotUri) ;
                    // The wildcard MIME type lets any app that accepts application content appear
                    // as a target.
                    intent.setType("application/*");
                    try {
                        // resolveActivity covers the case of no receiving app; the catch covers an
                        // app that disappears between that check and the start.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        }).execute(outputFile);
    }

}
