/*
 * Builds AlertDialogs for the login and sync screens through one method, showDialogWithIcon, which
 * the simpler entry points call with defaults. The OK button first runs the confirm listener and
 * then, when asked, finishes the activity. showSyncError turns the sync statuses into one message
 * and shows it with a single OK button.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.SyncManager;

import org.json.JSONObject;

/**
 * Message dialogs of the login and sync screens. A null title shows none; the dialogs close only
 * through their buttons.
 */
public class DialogHelper {

    /**
     * Runs when OK is pressed, before the activity is finished, so the activity is still alive at
     * that point.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Runs only from the cancel button, because the dialog is not cancelable and Back or an
     * outside touch does not close it.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * One-button message; with finishOnOk the activity is finished after OK.
     */
    public static void showDialog(Activity activity, boolean finishOnOk, String title, String message, String okText) {
        // Passes 0 and nulls, so the dialog has no icon, no cancel button and no listeners.
        showDialogWithIcon(activity, finishOnOk, title, message, okText, 0, null, null, null, null);
    }

    public static void showDialogWithCancel(Activity activity, boolean finishOnOk, String title, String message, String okText,
                                            ConfirmListener confirmListener, String cancelText, CancelListener cancelListener) {
        // No dismiss listener and no icon are set here.
        showDialogWithIcon(activity, finishOnOk, title, message, okText, 0, confirmListener, cancelText, cancelListener, null);
    }

    /**
     * iconId 0 shows no icon; a null cancelText shows no cancel button.
     */
    public static void showDialogWithIcon(final Activity activity, final boolean finishOnOk, String title, String message, String okText,
                                          int iconId, final ConfirmListener confirmListener, String cancelText,
                                          final CancelListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        builder.setMessage(message);
        // With this off, every close goes through one of the button handlers.
        builder.setCancelable(false);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                // Finishing comes after the confirm listener, so the listener never sees a
                // finishing activity.
                if (finishOnOk) {
                    activity.finish();
                }
            }
        });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            });
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.create().show();
    }

    /**
     * Tells why a sync ended: no network, no edit right (403), cancelled (the error's
     * "description"), or a general failure.
     */
    public static void showSyncError(Activity activity, List<SyncManager.SyncStatus> statuses, JSONObject error) {
        String message;
        // The checks run in priority order: when several statuses are present, no network wins
        // over 403, which wins over cancel. For example, [CANCEL, NOT_INTERNET] shows the network
        // message. A null list falls through to the general error.
        if (statuses != null && statuses.contains(SyncManager.SyncStatus.NOT_INTERNET)) {
            message = activity.getString(R.string.message_network_disconnect);
        } else if (statuses != null && statuses.contains(SyncManager.SyncStatus.ERROR_403)) {
            message = activity.getString(R.string.message_sync_403);
        } else if (statuses != null && statuses.contains(SyncManager.SyncStatus.CANCEL)) {
            // optString falls back to the cancel text when the error has no "description" key.
            message = error != null ? error.optString("description", activity.getString(R.string.message_sync_cancel))
                    : activity.getString(R.string.message_sync_cancel);
        } else {
            message = activity.getString(R.string.message_sync_error);
        }
        // No title, and OK does not finish the activity.
        showDialog(activity, false, null, message, activity.getString(R.string.ok));
    }
}
