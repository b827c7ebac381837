/*
 * Shows a custom progress or message dialog from dialog_success_layout: showDialog displays a
 * spinner, createDialog an icon, and both set the message and show the dialog in one call. A
 * static slot tracks one helper, and each newly constructed helper dismisses the previous one.
 * Without a dismiss listener the dialog can only be closed from code; with one, tapping the title
 * area also closes it. After dismiss the helper drops its Dialog, so further show or dismiss calls
 * do nothing.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;

public class ProgressDialogHelper {
    @SuppressLint("StaticFieldLeak")
    private static ProgressDialogHelper currentDialog;
    /**
     * Set by createDialog and not reset in this class, so isShown tells whether createDialog has
     * run in this process; showDialog leaves it alone.
     */
    private static boolean shown;

    private Dialog dialog;
    /**
     * Read by the title-area click listener; off by default and turned on by setOnDismissListener.
     */
    private boolean clickToDismiss = false;

    private final ImageView secondaryIconView;
    private final ImageView iconView;
    private final ProgressBar progressBar;
    private final TextView titleView;

    public ProgressDialogHelper(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_success_layout);

        // setContentView に指定した xml レイアウト内の View を取得
        iconView = (ImageView) dialog.findViewById(R.id.img_icon);
        secondaryIconView = (ImageView) dialog.findViewById(R.id.imageView1);
        progressBar = (ProgressBar) dialog.findViewById(R.id.pr_loading);
        titleView = (TextView) dialog.findViewById(R.id.txt_title);

        View titleGroup = (View) dialog.findViewById(R.id.gr_title);
        titleGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickToDismiss) return;
                dismiss();
            }
        });

        // not cancelable with the back key
        dialog.setCancelable(false);

        // Close other dialogs
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // The new helper takes the slot before it is shown. A helper's own dismiss leaves the slot
        // pointing at it; dismissing it again through the slot does nothing because its dialog is
        // then null.
        currentDialog = this;
    }

    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    public static boolean isShown() {
        return shown;
    }

    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("Dialog", "Show Dialog");
    }

    public void setClickToDismiss(boolean toDismiss) {
        clickToDismiss = toDismiss;
    }

    /**
     * Also enables click-to-dismiss, so any dialog given a listener can be closed by tapping the
     * title area, and the listener then runs on the normal dialog dismissal.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        setClickToDismiss(true);
    }

    public static ProgressDialogHelper showDialogRes(Context context, int resId) {
        return showDialogResWithListener(context, resId, null);
    }

    /**
     * Null keeps whatever text the layout holds.
     */
    public void setMessage(String text) {
        if (text == null) {
            return;
        }

        titleView.setText(text);
    }

    public static ProgressDialogHelper showDialogResWithListener(Context context, int resId, DialogInterface.OnDismissListener listener) {
        return showDialog(context, context.getResources().getString(resId), listener);
    }

    /**
     * Setting dialog to null makes repeat dismiss calls and later show calls no-ops.
     */
    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog.hide();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Any exception during creation or showing is printed and null is returned, so callers must
     * check the result. The spinner is visible and the main icon hidden.
     */
    public static ProgressDialogHelper showDialog(Context context, String message, DialogInterface.OnDismissListener listener) {
        try {
            ProgressDialogHelper helper = createEmptyDialog(context);
            if (listener == null) {
                helper.dialog.setCancelable(false);
            } else {
                helper.setOnDismissListener(listener);
            }
            helper.setMessage(message);

            helper.progressBar.setVisibility(View.VISIBLE);
            helper.iconView.setVisibility(View.GONE);
            helper.secondaryIconView.setVisibility(View.VISIBLE);

            helper.show();
            return helper;
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /* Create */

    public static ProgressDialogHelper createDialogRes(Context context, int resId) {
        return createDialogResWithListener(context, resId, null);
    }

    public static ProgressDialogHelper createDialogResWithListener(Context context, int resId, DialogInterface.OnDismissListener listener) {
        return createDialog(context, context.getResources().getString(resId), listener);
    }

    /**
     * Icon instead of spinner, and sets shown; unlike showDialog, exceptions thrown while building
     * the helper reach the caller.
     */
    public static ProgressDialogHelper createDialog(Context context, String message, DialogInterface.OnDismissListener listener) {
        ProgressDialogHelper helper = createEmptyDialog(context);
        if (listener == null) {
            helper.dialog.setCancelable(false);
        } else {
            helper.setOnDismissListener(listener);
        }
        helper.setMessage(message);

        helper.progressBar.setVisibility(View.GONE);
        helper.iconView.setVisibility(View.VISIBLE);
        helper.secondaryIconView.setVisibility(View.VISIBLE);

        helper.show();
        shown = true;

        return helper;
    }

    /* Create Dialog Instance */

    public static ProgressDialogHelper createEmptyDialog(Context context) {
        return new ProgressDialogHelper(context);
    }
}
