/*
 * Shows a review-request dialog with an OK button, a close button and a "don't show again" check
 * box, and reports how it closed to a ReviewDialogListener. Each exit (OK, close, back key or a
 * touch outside) reads the check box. It then calls onConfirm, or onDismiss with a flag saying
 * whether it was a cancel, before dismissing. With no listener set, the dialog just closes.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * レビュー促進ダイアログ
 */
public class ReviewDialogFragment extends DialogFragment {

    /**
     * Set through setListener; it is read when the user acts, so it may be null, in which case no
     * callback is made.
     */
    private ReviewDialogListener listener = null;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            // A missing check box is reported as unchecked.
            CheckBox cb = (CheckBox) getDialog().findViewById(R.id.check_box);
            boolean isChecked = (cb != null) ? cb.isChecked() : false;
            listener.onDismiss(true, isChecked);
        }
    }

    // ダイアログ作成
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        // ダイアログを作成
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, because Android rejects
        // requestFeature once content has been added.
        dialog.setContentView(R.layout.dialog_write_review);

        // auスマートパスのビルドの場合、パッケージ名によってメッセージを変える
        if (EditorUtils.isAuPackage(getActivity())) {
            TextView text = (TextView) dialog.findViewById(R.id.message);
            text.setText(getString(R.string.au_smartpass_message));
        } else if (!EditorUtils.isOemPackage(getActivity()) && !EditorUtils.isPremiumBuild(getActivity())) {
            TextView text = (TextView) dialog.findViewById(R.id.message);
            text.setText(R.string.normal_write_review_message);
        }

        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // OKボタン
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    CheckBox cb = (CheckBox) dialog.findViewById(R.id.check_box);
                    boolean isChecked = (cb != null) ? cb.isChecked() : false;
                    listener.onConfirm(isChecked);
                }
                // The listener is notified before dismiss, while the dialog and its check box
                // still exist.
                dismiss();
            }
        });
        // 閉じるボタン
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    CheckBox cb = (CheckBox) dialog.findViewById(R.id.check_box);
                    boolean isChecked = (cb != null) ? cb.isChecked() : false;
                    // false marks an explicit close, as opposed to a cancel by the back key or a
                    // touch outside.
                    listener.onDismiss(false, isChecked);
                }
                dismiss();
            }
        });

        /**
         * ダイアログ設定
         */
        // キャンセル処理反応の有効化(true)、無効化(false)
        dialog.setCancelable(true);
        // setCancelable(true)の場合、どこかタッチされた時のキャンセルの反応処理の設定
        dialog.setCanceledOnTouchOutside(true);
        // 戻るキータッチ時のキャンセル処理のリスナー( 注 : 第一引数のDialogInterfaceはキャンセルする前のダイアログ自体です。)
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (listener != null) {
                    CheckBox cb = (CheckBox) dialog.findViewById(R.id.check_box);
                    boolean isChecked = (cb != null) ? cb.isChecked() : false;
                    listener.onDismiss(true, isChecked);
                }
                dismiss();
            }
        });

        return dialog;
    }

    public void setListener(ReviewDialogListener listener) {
        this.listener = listener;
    }

    public interface ReviewDialogListener {
        /**
         * 閉じるボタンまたはキャンセルでダイアログが閉じた場合
         *
         * @param _isCancel キャンセルで閉じたかどうか
         * @param _dontShowAgainChecked チェックボックスがONだったかどうか
         */
        void onDismiss(boolean _isCancel, boolean _dontShowAgainChecked);

        /**
         * [評価する]が選択された場合
         *
         * @param _dontShowAgainChecked チェックボックスがONだったかどうか
         */
        void onConfirm(boolean _dontShowAgainChecked);
    }
}
