/*
 * Builds and shows a custom alert dialog from a fixed layout, with an optional title, either a
 * text message or a caller's view as content, and one or two buttons. The static factories create
 * a helper, fill it and call show. show does nothing while another helper holds the static
 * currentDialog slot, which dismiss and the window's detach listener free again. A button tap
 * dismisses the dialog first and then queues a message on the handler, which later calls the
 * stored listener with a null view. How many times the button setters have run decides whether one
 * or both buttons appear.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;

public class AlertDialogHelper {
    /**
     * Helper whose dialog is on screen; while it is non-null, show on any other helper returns
     * without showing anything.
     */
    @SuppressLint("StaticFieldLeak")
    private static AlertDialogHelper currentDialog;

    private final Context context;
    private final Dialog dialog;

    private final LinearLayout alertLayout;
    private final ViewGroup titleGroup;
    private final ViewGroup contentGroup;

    private final ViewGroup leftButtonGroup;
    private final ViewGroup rightButtonGroup;

    private final ImageView midImage;

    private final TextView titleText;
    private final TextView contentText;
    private final TextView leftButtonText;
    private final TextView rightButtonText;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    /**
     * Counts calls to the two button setters. At 2 the separator image is shown; at any other
     * count the setter hides the opposite button and the separator, so a lone right button gives
     * count 1 and hides the left one.
     */
    private int buttonCount = 0;
    private static OnRightButtonListener rightButtonCallback;

    public interface OnRightButtonListener{
        void onRightClick();
    }

    /**
     * Bound to the constructing thread's looper. what 0 runs the left listener and 1 the right
     * one, after the click handler has returned; listeners receive a null view and must not rely
     * on it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(null);
                }
            }
            if (msg.what == 1) {
                if (rightClickListener != null) {
                    rightClickListener.onClick(null);
                }
            }
        };
    };

    /**
     * alert_layout must contain each looked-up id with the cast type, or a cast fails here. The
     * transparent window background leaves only the layout's own drawing visible.
     */
    public AlertDialogHelper(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_layout);

        alertLayout = (LinearLayout) dialog.findViewById(R.id.gr_alert);
        titleGroup = (ViewGroup) dialog.findViewById(R.id.gr_title);
        contentGroup = (ViewGroup) dialog.findViewById(R.id.gr_content);
        leftButtonGroup = (ViewGroup) dialog.findViewById(R.id.btn_left);
        midImage = (ImageView) dialog.findViewById(R.id.gr_mid);
        rightButtonGroup = (ViewGroup) dialog.findViewById(R.id.btn_right);

        titleText = (TextView) dialog.findViewById(R.id.txt_title);
        contentText = (TextView) dialog.findViewById(R.id.txt_content);
        leftButtonText = (TextView) dialog.findViewById(R.id.txt_btn_left);
        rightButtonText = (TextView) dialog.findViewById(R.id.txt_btn_right);

        titleGroup.setVisibility(View.GONE);
        // デフォルトでは title tag使わないので 無効化

        leftButtonText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before queuing the message clears currentDialog, so a listener that
                // builds and shows another helper is not blocked by this one.
                dismiss();
                handler.sendEmptyMessage(0);
            }
        });

        rightButtonText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                handler.sendEmptyMessage(1);

                if(rightButtonCallback != null){
                    rightButtonCallback.onRightClick();
                }

            }
        });

        // Clears the static slot when the window goes away without dismiss(), e.g. when the
        // activity is destroyed.
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears the slot only if it still names this helper, so a stale dialog being
                // detached cannot free a newer dialog's slot.
                if (currentDialog == AlertDialogHelper.this) {
                    currentDialog = null;
                }
            }
        });

        // Back key and outside taps do not close it; only a button or dismiss does.
        dialog.setCancelable(false);

        buttonCount = 0;
        dialog.setTitle(R.string.alert_tag_title);

    }

    /**
     * The float is truncated, e.g. 320.9f becomes 320. The params are changed in place, so the
     * width takes effect at the next layout pass.
     */
    public void setWidth(float px) {
        if (alertLayout != null) {
            alertLayout.getLayoutParams().width = (int) px;
        }
    }

    /**
     * Null hides the title group; an empty string shows the group with blank text.
     */
    public void setTitle(String title) {
        if (title == null) {
            titleGroup.setVisibility(View.GONE);
            return;
        } else {
            titleGroup.setVisibility(View.VISIBLE);
        }
        titleText.setText(title);
    }

    /**
     * Null leaves the content text as it was rather than hiding it.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
    }

    /**
     * Shows the left button and stores its listener; with a null listener a tap only dismisses.
     * See buttonCount for how the right button and separator react.
     */
    public void setLeftButton(String leftButtontext, View.OnClickListener onClickListener) {
        leftClickListener = onClickListener;
        buttonCount++;
        leftButtonGroup.setVisibility(View.VISIBLE);
        leftButtonText.setText(leftButtontext);

        if (buttonCount != 2) {
            midImage.setVisibility(View.GONE);
            rightButtonGroup.setVisibility(View.GONE);
        } else {
            midImage.setVisibility(View.VISIBLE);
        }
    }

    public void setRightButtonRes(int resId, View.OnClickListener onClickListener) {
        setRightButton(context.getResources().getString(resId),onClickListener);
    }

    /**
     * Mirror of setLeftButton for the right side; calling this first and setLeftButton second
     * leaves both buttons visible with the separator.
     */
    public void setRightButton(String rightButtontext, View.OnClickListener onClickListener) {
        rightClickListener = onClickListener;
        buttonCount++;
        rightButtonGroup.setVisibility(View.VISIBLE);
        rightButtonText.setText(rightButtontext);

        if (buttonCount != 2) {
            midImage.setVisibility(View.GONE);
            leftButtonGroup.setVisibility(View.GONE);
        } else {
            midImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns silently when another helper is current, so the caller's dialog does not appear. The
     * slot is set only if dialog.show did not throw; exceptions are printed and swallowed.
     */
    public void show() {
        try{
            if (currentDialog != null) {
                // すでにダイアログが表示されている場合は何もしない
                return;
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            currentDialog = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try{
            // The slot is cleared first so it is freed even if dismissing the dialog throws.
            currentDialog = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the text and adds the view into contentGroup; a second call adds another view. The
     * cast relies on addView replacing params the group does not accept with ones it generates,
     * which yields RelativeLayout params only if contentGroup is a RelativeLayout.
     */
    public void setContentView(View view) {
        contentText.setVisibility(View.GONE);
        contentGroup.addView(view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // -1 is RelativeLayout.TRUE, which turns the centring rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        view.setLayoutParams(params);
    }

    /**
     * Wraps alert_delete_layout in a full-width LinearLayout, puts the message into txt_msg, and
     * adds an OK right button and a キャンセル left button. Setting right then left brings buttonCount
     * to 2, so both show with the separator. The dialog has already been shown, or refused by
     * show, when it is returned.
     */
    public static AlertDialogHelper createDeleteDialog(Context context, String message,
                                                       View.OnClickListener rightButtonListener,
                                                       View.OnClickListener leftButtonListener) {
        AlertDialogHelper helper = createEmptyDialog(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater lif = LayoutInflater.from(context);
        View dialogView = lif.inflate(R.layout.alert_delete_layout, linearLayout, false);
        linearLayout.addView(dialogView);
        TextView text = (TextView) dialogView.findViewById(R.id.txt_msg);
        text.setText(message);

        helper.setContentView(linearLayout);
        helper.setRightButton("OK", rightButtonListener);
        helper.setLeftButton("キャンセル", leftButtonListener);
        helper.show();

        return helper;
    }

    /**
     * Passes a null left listener, so both buttons still appear and キャンセル only dismisses.
     */
    public static AlertDialogHelper createOkDialog(Context context, String message,
                                                   View.OnClickListener rightButtonListener) {
        return createDeleteDialog(context, message, rightButtonListener, null);
    }

    public static AlertDialogHelper createDeleteDialogRes(Context context, int resId,
                                                          View.OnClickListener rightButtonListener,
                                                          View.OnClickListener leftButtonListener) {
        return createDeleteDialog(context, context.getResources().getString(resId),
                rightButtonListener, leftButtonListener);
    }

    public static AlertDialogHelper createOkDialogRes(Context context, int resId,
                                                      View.OnClickListener rightButtonListener) {
        return createDeleteDialog(context, context.getResources().getString(resId), rightButtonListener, null);
    }

    /**
     * No title, the given view as content, and one right button with no listener, so a tap only
     * closes the dialog.
     */
    public static AlertDialogHelper createViewDialogRes(Context context, View view, int buttonTextRes) {
        return createTitleViewDialogRes(context, null, view, buttonTextRes);
    }

    /**
     * Goes through createMessageViewDialog, so a null buttonText yields a single OK button and the
     * view is added after the dialog is shown.
     */
    public static AlertDialogHelper createViewDialog(Context context, View view, String buttonText) {
        return createMessageViewDialog(context, null, view, buttonText);
    }

    public static AlertDialogHelper createTitleViewDialog(Context context, String title,
                                                          View view, String buttonText, View.OnClickListener listener) {
        AlertDialogHelper helper = createEmptyDialog(context);
        helper.setTitle(title);
        helper.setContentView(view);
        helper.setRightButton(buttonText, listener);
        helper.show();

        return helper;
    }

    public static AlertDialogHelper createTitleViewDialogRes(Context context, String title,
                                                          View view, int buttonTextRes) {
        AlertDialogHelper helper = createTitleViewDialog(context, title, view, context.getResources().getString(buttonTextRes), null);
        return helper;
    }

    /**
     * The dialog is shown inside createTwoButtonDialog with no message, and the caller's view is
     * added to the visible dialog afterwards.
     */
    public static AlertDialogHelper createMessageViewDialog(Context context, String title,
                                                            View view, String buttonText) {
        AlertDialogHelper helper = createTwoButtonDialog(context, title, null, buttonText, null);
        helper.setContentView(view);
        return helper;
    }

    public static AlertDialogHelper createDialogRes(Context context, int resId) {
        return createDialog(context, context.getResources().getString(resId));
    }

    /**
     * Message with a single OK right button whose tap only closes the dialog.
     */
    public static AlertDialogHelper createDialog(Context context, String message) {
        return createTwoButtonDialog(context, null, message, null, null);
    }

    /**
     * Passes one button text only: the right button gets buttonText, or OK when it is null, and no
     * left button is set.
     */
    public static AlertDialogHelper createTwoButtonDialog(Context context, String title,
                                                          String message, String buttonText, View.OnClickListener listener) {
        return createFullDialog(context, title, message, buttonText, null, listener, null);
    }

    /**
     * btText and listener go to the right button, btText2 and listenr2 to the left. With both
     * texts null, a single OK right button gets listener, or listenr2 when listener is null.
     * Example: texts Yes and No give right Yes at count 1, then left No at count 2, so both
     * buttons and the separator show. A null or empty title leaves the title group hidden.
     */
    public static AlertDialogHelper createFullDialog(Context context, String title, String message,
                                                     String btText, String btText2,
                                                     View.OnClickListener listener,
                                                     View.OnClickListener listenr2) {
        AlertDialogHelper helper = createEmptyDialog(context);

        if (title != null && !title.equals("")) {
            helper.setTitle(title);
        }
        if (message != null) {
            helper.setContent(message);
        }

        if (btText == null && btText2 == null) {
            if (listener != null) {
                helper.setRightButton("OK", listener);
            } else {
                helper.setRightButton("OK", listenr2);
            }
        } else {
            if (btText != null) {
                helper.setRightButton(btText, listener);
            }
            if (btText2 != null) {
                helper.setLeftButton(btText2, listenr2);
            }
        }

        helper.show();

        return helper;
    }

    /**
     * Returns an unshown helper with no button text or listener set.
     */
    public static AlertDialogHelper createEmptyDialog(Context context) {
        return new AlertDialogHelper(context);
    }
}
