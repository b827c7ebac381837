/*
 * Full-screen dialog that asks whether to turn on push notifications and offers three choices. Yes
 * stores is_show_push_notification as true and calls onConfirm(true). Later only calls cancel. The
 * never-show choice stores is_never_show_push_about_dialog as true and calls cancel. Every choice
 * dismisses the dialog, and the callback from setListener is optional. The yes key is the one
 * PushNotificationSettingFragment reads to set its checkbox.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import jp.co.fudemame.fudeandroid.R;

public class PushNotificationDialog extends DialogFragment {
    /**
     * Optional; while it is null, the buttons only save preferences and dismiss.
     */
    private PushNotificationCallback listener = null;

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Android requires window features to be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 1024 is FLAG_FULLSCREEN; the transparent background set below lets the layout's own
        // shape show.
        dialog.getWindow().setFlags(1024, 1024);
        dialog.setContentView(R.layout.dialog_about_push_notification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences settingPreferences = PreferenceManager.getDefaultSharedPreferences(PushNotificationDialog.this.getActivity());
                if (settingPreferences != null) {
                    Editor editor = settingPreferences.edit();
                    editor.putBoolean("is_show_push_notification", true);
                    editor.apply();
                }
                if (PushNotificationDialog.this.listener != null) {
                    PushNotificationDialog.this.listener.onConfirm(true);
                }
                PushNotificationDialog.this.dismiss();
            }
        });
        // Later writes no preference and leaves both keys unchanged.
        dialog.findViewById(R.id.button_later).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PushNotificationDialog.this.listener != null) {
                    PushNotificationDialog.this.listener.cancel();
                }
                PushNotificationDialog.this.dismiss();
            }
        });
        dialog.findViewById(R.id.button_not_show).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences settingPreferences = PreferenceManager.getDefaultSharedPreferences(PushNotificationDialog.this.getActivity());
                if (settingPreferences != null) {
                    Editor editor = settingPreferences.edit();
                    editor.putBoolean("is_never_show_push_about_dialog", true);
                    editor.apply();
                }
                if (PushNotificationDialog.this.listener != null) {
                    PushNotificationDialog.this.listener.cancel();
                }
                PushNotificationDialog.this.dismiss();
            }
        });
        return dialog;
    }

    public void setListener(PushNotificationCallback listener) {
        this.listener = listener;
    }

    /**
     * This dialog always passes true to onConfirm; cancel covers both the later and the never-show
     * choices.
     */
    public interface PushNotificationCallback {
        void cancel();

        void onConfirm(boolean z);
    }
}
