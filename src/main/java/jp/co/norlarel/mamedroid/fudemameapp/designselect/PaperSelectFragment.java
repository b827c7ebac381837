/*
 * Shows the paper choices for a net print order and, from the history button, runs a two-stage
 * network sequence. Tapping an enabled paper image stores that paper id on the hosting
 * NetPrintActivity, clears its order code and advances the activity past the paper step. The
 * history button first authenticates with a NetPrintClient, and the id it returns feeds
 * uploadOrder, which uploads the activity's items and, on success, opens NetPrintOrderActivity on
 * the returned URL. Both stages share the one client field and the one progress dialog field, and
 * showProgress calls dismissProgress before building a new dialog.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Calendar;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintOrderActivity;
import jp.co.norlarel.mamedroid.fudemameapp.api.NetPrintClient;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * 注文する用紙を選択する Fragment
 * Fragment はリソースを Activity に依存している。
 */
public class PaperSelectFragment extends Fragment {

    // このリソースは後で破棄出来るようにしている
    private NetPrintClient client = null;
    /**
     * Holds at most one dialog: showProgress replaces it and dismissProgress nulls it, so
     * setProgressMessage does nothing once the dialog is gone.
     */
    private ProgressDialog progressDialog = null;

    private void startAuthentication() {
        // showProgress runs before the new client is assigned, so its dismissProgress cancels any
        // client left from an earlier run, not the one created below.
        showProgress();
        setProgressMessage("認証中...");

        client = new NetPrintClient(getContext());
        client.setAuthListener(new NetPrintClient.AuthListener() {
            @Override
            public void onResult(String id) {
                // dismissProgress also cancels this authenticating client before uploadOrder
                // overwrites the field with a new upload client.
                dismissProgress();
                uploadOrder(id);
            }
        });
        // The hosting activity must be a NetPrintActivity or this cast throws; the design name and
        // the auth URL go to the client, and its listener receives the resulting id.
        client.authenticate(((NetPrintActivity)getActivity()).getDesignName(), EditorUtils.getPrintAuthUrl());
    }

    private void dismissProgress() {
        if (client != null) {
            // Because cancelling lives here, each path that hides the dialog (a result, the Cancel
            // button, showProgress or detaching) also cancels the current client.
            client.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    public PaperSelectFragment() {
        // Required empty public constructor
    }

    public static PaperSelectFragment newInstance() {
        PaperSelectFragment fragment = new PaperSelectFragment();
        return fragment;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            clearResources();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_netprint_selectpaper, container, false);

        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; the flag is true from 1
        // November through 7 January. For example, 5 January gives month 1, date 5, so true; 8
        // January gives false; 20 October gives month 10, so false.
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DATE);
        boolean laterThanAugust = false;
        laterThanAugust = month >= 11 || (month == 1 && date <= 7);

        ImageView imageButtonNengaPhoto = (ImageView) layout.findViewById(R.id.image_button_nenga_photo);
        ImageView imageButtonNenga      = (ImageView) layout.findViewById(R.id.image_button_nenga);
        // Outside that window the two nenga images get the alternate drawables and no click
        // listener, so tapping them does nothing; the hagaki image below is clickable all year.
        if (laterThanAugust) {
            imageButtonNengaPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPaper("NETPRINT_PAPER_ID_NENGA_PHOTO");
                }
            } );
            imageButtonNenga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPaper("NETPRINT_PAPER_ID_NENGA");
                }
            } );
        } else {
            imageButtonNengaPhoto.setImageResource(R.drawable.netprint_btn1g_01);
            imageButtonNenga.setImageResource(R.drawable.netprint_btn1g_02);
        }

        ImageView imageButtonHagaki     = (ImageView) layout.findViewById(R.id.image_button_hagaki);
        imageButtonHagaki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaper("NETPRINT_PAPER_ID_HAGAKI");
            }
        } );

        Button buttonHistory     = (Button) layout.findViewById(R.id.button_netprint_order_history);
        buttonHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthentication();
            }
        } );

        return layout;
    }

    @Override
    public void onDetach() {
        clearResources();
        super.onDetach();
    }

    protected void clearResources() {
        dismissProgress();
        client = null;
    }

    /**
     * Stores the chosen paper id string on the activity and clears its order code before the
     * activity moves on from the paper-selection step.
     */
    public void selectPaper(String paperName) {
        ((NetPrintActivity)getActivity()).setPaperName(paperName);
        ((NetPrintActivity)getActivity()).clearOrderCode();
        ((NetPrintActivity)getActivity()).advanceStep(NetPrintActivity.NetPrintStep.ID_FRAGMENT_NETPRINT_SELECT_PAPER);
        return;
    }

    public void openOrderActivity(String url) {
        Intent intent = new Intent(getContext(), NetPrintOrderActivity.class);
        intent.putExtra("NetprintOrderURL", url);
        startActivity(intent);
    }

    /**
     * Runs after authentication with the id it returned; the upload takes the design name, all
     * items and the paper name from the hosting activity.
     */
    private void uploadOrder(String userHash ) {
        showProgress();
        setProgressMessage("アップロード中...");

        client = new NetPrintClient(getContext());
        client.setUploadListener(new NetPrintClient.UploadListener() {
            @Override
            public void onResult(String url, boolean result) {
                // 成功したら注文のURLが返る
                dismissProgress();
                // A null or empty URL is treated as failure; the boolean result argument is not
                // consulted.
                if (url == null || url.isEmpty()) {
                    EditorUtils.showAlert(getContext(), "注文データの送信に失敗しました");
                } else {
                    // The last four characters of the returned URL are replaced by the design
                    // name; for example, with a design named D, a URL ending in order/1234 becomes
                    // one ending in order/D.
                    url = url.substring(0, url.length() - 4) + ((NetPrintActivity) getActivity()).getDesignName();
                    openOrderActivity(url);
                }
            }

            @Override
            public void onProgress(int current, int total) {
                // 使用していない
            }

            @Override
            public void onCancel() {
            }
        });
        client.uploadPhotos(userHash, ((NetPrintActivity)getActivity()).getDesignName(), ((NetPrintActivity)getActivity()).getAllItems(), ((NetPrintActivity)getActivity()).getPaperName());
    }

    private void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }
    /**
     * 処理中で待ってもらうダイアログを表示する
     */
    private void showProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("処理中...");
        progressDialog.setCancelable(false);
        // The dialog ignores back presses and outside touches because of setCancelable(false), so
        // this button is the only way out; it cancels the running client as well as closing the
        // dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgress();
            }
        });
        progressDialog.show();
    }
}
