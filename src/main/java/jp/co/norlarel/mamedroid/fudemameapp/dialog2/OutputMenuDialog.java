/*
 * Dialog fragment offering output actions such as saving, printing and sharing, and passing each
 * tap on to an EditorListener. onCreateView picks one of several layouts from the package type,
 * the carrierLayout flag, a premium build check and the orientation. It then sets this fragment as
 * click listener only on the items that layout uses. onClick maps the tapped view id to one
 * callback method and then dismisses the dialog. setCallback, setOrientation and setCarrierLayout
 * must be called before the view is created to take effect.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * 出力メニューダイアログ
 */

public class OutputMenuDialog extends DialogFragment implements View.OnClickListener {
    /**
     * While null, every tap has no effect other than closing the dialog.
     */
    private EditorListener callback = null;
    /**
     * Any value other than portrait, including undefined, selects the landscape layouts.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Used only outside the canon package: true chooses the carrier or normal menus, false the
     * atena menu.
     */
    private boolean carrierLayout = true;

    public void setCallback(EditorListener callback) {
        this.callback = callback;
    }

    protected void releaseCallback() {
        this.callback = null;
    }

    /**
     * super.finalize runs first, and the finally block clears the callback even if it throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        }
        finally {
            this.releaseCallback();
        }
    }

    /**
     * Maps ids to callbacks: save to onShare, save_image to onRedo, print to onEditStart,
     * net_print to onUndo, net_twitter to onReset, net_mail to onClose, and top to onPrint. Only
     * ids given a listener in onCreateView can arrive here.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.relativelayout_menu_output_save) {
            if (callback != null) {
                callback.onShare();
            }
        } else if (i == R.id.relativelayout_menu_output_save_image) {
            if (callback != null) {
                callback.onRedo();
            }
        } else if (i == R.id.relativelayout_menu_output_print) {
            // Both branches call onEditStart, so the package check does not change what print
            // does.
            if (EditorUtils.isCanonPackage(this.getContext()) == true) {
                if (callback != null) {
                    callback.onEditStart();
                }
            } else {
                if (callback != null) {
                    callback.onEditStart();
                }
            }
        } else if (i == R.id.relativelayout_menu_output_net_print) {
            if (callback != null) {
                callback.onUndo();
            }
        } else if (i == R.id.relativelayout_menu_output_net_twitter) {
            if (callback != null) {
                callback.onReset();
            }
        } else if (i == R.id.relativelayout_menu_output_net_mail) {
            if (callback != null) {
                callback.onClose();
            }
        } else if (i == R.id.relativelayout_menu_output_top) {
            if (callback != null) {
                callback.onPrint();
            }
        } else if (i == R.id.relativelayout_menu_output_close) {
            // The close item has no callback of its own; it only dismisses.
            dismiss();
        }

        // Reached for every tap, so each action closes the menu, including ids with no matching
        // branch.
        dismiss();    //閉じる
    }

    // ダイアログのビューを生成
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup is skipped when the fragment is not shown as a dialog; the background is
        // made transparent so only the inflated layout draws.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            // The title feature must be requested before the dialog's content is set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // ダイアログの背景を透過
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        //ビュー
        View v = null;

        // Canon 向け
        if(EditorUtils.isCanonPackage(this.getContext()) == true) {
            // The canon layout wires four items: save, print, top and close.
            v = inflater.inflate(R.layout.dialog_output_menu_canon, container, false);
            if(v != null) {
                v.findViewById(R.id.relativelayout_menu_output_save).setOnClickListener(this);
                v.findViewById(R.id.relativelayout_menu_output_print).setOnClickListener(this);
                v.findViewById(R.id.relativelayout_menu_output_top).setOnClickListener(this);
                v.findViewById(R.id.relativelayout_menu_output_close).setOnClickListener(this);
            }
        } else {
            // Outside the canon package, carrierLayout true picks a carrier or normal menu by
            // build type, and false picks the atena menu.
            if (carrierLayout) {
                if (EditorUtils.isPremiumBuild(this.getContext()) == true) {

                    // Example: ORIENTATION_LANDSCAPE, or any other non-portrait value, inflates
                    // the landscape carrier layout.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // キャリア サイドメニュー のレイアウト 縦画面用
                        v = inflater.inflate(R.layout.dialog_output_menu_por_carrier, container, false);
                    } else {
                        // キャリア サイドメニュー のレイアウト 横画面用
                        v = inflater.inflate(R.layout.dialog_output_menu_land_carrier, container, false);
                    }
                    // Carrier menus wire seven items and have no net print entry.
                    if (v != null) {
                        // 保存
                        v.findViewById(R.id.relativelayout_menu_output_save).setOnClickListener(this);
                        // 画像保存
                        v.findViewById(R.id.relativelayout_menu_output_save_image).setOnClickListener(this);
                        // 印刷
                        v.findViewById(R.id.relativelayout_menu_output_print).setOnClickListener(this);
                        // Twitter
                        v.findViewById(R.id.relativelayout_menu_output_net_twitter).setOnClickListener(this);
                        // メール送信
                        v.findViewById(R.id.relativelayout_menu_output_net_mail).setOnClickListener(this);
                        // メインへ戻る
                        v.findViewById(R.id.relativelayout_menu_output_top).setOnClickListener(this);
                        // クローズ
                        v.findViewById(R.id.relativelayout_menu_output_close).setOnClickListener(this);
                    }

                } else {
                    // Normal menus wire eight items, including net print.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // 通常の縦画面用
                        v = inflater.inflate(R.layout.dialog_output_menu_por, container, false);
                    } else {
                        // 通常の横画面用
                        v = inflater.inflate(R.layout.dialog_output_menu_land, container, false);
                    }

                    if (v != null) {
                        // 保存
                        v.findViewById(R.id.relativelayout_menu_output_save).setOnClickListener(this);
                        // 画像保存
                        v.findViewById(R.id.relativelayout_menu_output_save_image).setOnClickListener(this);
                        // 印刷
                        v.findViewById(R.id.relativelayout_menu_output_print).setOnClickListener(this);
                        // The lock icon appears over print when the print purchase flag is unset;
                        // print stays clickable either way.
                        if (EditorUtils.isPurchased(this.getContext(), "IS_PURCHASED_Print_2019") == false) {
                            v.findViewById(R.id.imageview_icon_lock_print).setVisibility(View.VISIBLE);
                        }
                        // ネット印刷
                        v.findViewById(R.id.relativelayout_menu_output_net_print).setOnClickListener(this);
                        // Twitter
                        v.findViewById(R.id.relativelayout_menu_output_net_twitter).setOnClickListener(this);
                        // メール送信
                        v.findViewById(R.id.relativelayout_menu_output_net_mail).setOnClickListener(this);
                        // メインへ戻る
                        v.findViewById(R.id.relativelayout_menu_output_top).setOnClickListener(this);
                        // クローズ
                        v.findViewById(R.id.relativelayout_menu_output_close).setOnClickListener(this);
                    }
                }
            } else {
                // 宛名
                v = inflater.inflate(R.layout.dialog_output_menu_canon_atena, container, false);
                // The atena menu wires save_image, print, top and close, plus net print on
                // non-premium builds.
                if(v != null) {
                    v.findViewById(R.id.relativelayout_menu_output_save_image).setOnClickListener(this);
                    v.findViewById(R.id.relativelayout_menu_output_print).setOnClickListener(this);
                    if (EditorUtils.isPurchased(this.getContext(), "IS_PURCHASED_Print_2019") == false) {
                        v.findViewById(R.id.imageview_icon_lock_print).setVisibility(View.VISIBLE);
                    }
                    // Premium builds remove net print from the layout with GONE instead of wiring
                    // it.
                    if(EditorUtils.isPremiumBuild(this.getContext()) == true) {
                        v.findViewById(R.id.relativelayout_menu_output_net_print).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.relativelayout_menu_output_net_print).setOnClickListener(this);
                    }
                    v.findViewById(R.id.relativelayout_menu_output_top).setOnClickListener(this);
                    v.findViewById(R.id.relativelayout_menu_output_close).setOnClickListener(this);
                }
            }
        }

        return v;
    }

    /**
     * Read only in onCreateView, so it must be set before the dialog is shown.
     */
    public void setOrientation(int _orientation) {
        this.orientation = _orientation;
    }

    /**
     * Also read only in onCreateView; it has no effect on the canon layout.
     */
    public void setCarrierLayout(boolean _carrier) {
        this.carrierLayout = _carrier;
    }
}
