/*
 * Shows a dialog whose OK button opens an ExportAddressesDialog on top of it. Any cancel or
 * dismissal of this dialog finishes the hosting activity.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import jp.co.fudemame.fudeandroid.R;

public class EndingMessageDialog extends DialogFragment {

    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button does not dismiss this dialog; it opens the export dialog under its own
            // fragment tag.
            new ExportAddressesDialog().show(getActivity().getSupportFragmentManager(),"ending_message_fragment_2");
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_ending_message_1);
        Button btn = (Button)dialog.findViewById(R.id.btn_ok_);
        if (btn != null) {
            btn.setOnClickListener(dismissListener);
        }
        // Touching outside does not cancel, so an outside tap cannot trigger onCancel and finish
        // the activity.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finishActivity();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finishActivity();
    }
}
