/*
 * Shows the confirmation page of a net or convenience-store print order and sends it. The
 * fragment's arguments carry a NetPrintStep mode. The views show the copy count and previews
 * decoded from file paths supplied by the host NetPrintActivity, and every cast to that type
 * assumes it is the host. The next button starts a two-stage chain: submitOrder authenticates with
 * NetPrintClient, and a non-empty result feeds sendOrder, which uploads the items. A successful
 * upload URL goes to openResult, which opens it and finishes the activity. One progress dialog and
 * one client are kept at a time, and cancelSending tears both down between stages and when the
 * view is destroyed.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.NetPrintClient;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintOrderActivity;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * ネットプリント確認画面のフラグメント
 */
public class NetPrintConfirmFragment extends Fragment {
    /**
     * 表示モード
     */
    private NetPrintActivity.NetPrintStep mode;
    /**
     * 宛名プレビュー
     */
    private ImageView atenaPreview = null;
    /**
     * 文面プレビュー
     */
    private ImageView bunmenPreview = null;
    /**
     * 宛名ビットマップ
     */
    private Bitmap atenaBitmap = null;
    /**
     * 文面ビットマップ
     */
    private Bitmap bunmenBitmap = null;
    /**
     * 件数テキスト
     */
    private TextView countText = null;
    /**
     * ネットプリント送信オブジェクト
     */
    private NetPrintClient sender = null;
    /**
     * プログレスダイアログ
     */
    private ProgressDialog progressDialog = null;

    /**
     * パラメータ1キー文字列
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * コンストラクタ
     */
    public NetPrintConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * 送信先URL決定・注文の認証クエリを発行する。
     */
    private void submitOrder(){
        // 送信先URL
        String urlPrintType = EditorUtils.getPrintAuthUrl();
        // The convenience-store mode authenticates against its own URL; every other mode,
        // including a null mode, uses the print URL.
        if (this.mode == NetPrintActivity.NetPrintStep.ID_FRAGMENT_CONVENI_PRINT_CONFIRMATION)
            urlPrintType = EditorUtils.getConvAuthUrl();
        // プログレスダイアログ有効化
        this.showProgress();
        this.setProgressMessage("認証中...");
        // A new client is made for each stage. showProgress above has already cancelled any
        // earlier client and closed its dialog.
        this.sender = new NetPrintClient(getContext());
        this.sender.setAuthListener(new NetPrintClient.AuthListener() {
            @Override
            public void onResult(String result) {
                // The auth client and its dialog are closed before the next stage, because
                // sendOrder opens its own dialog and client.
                cancelSending();
                // An empty result means authentication failed. An alert is shown to the user and
                // the flow stops.
                if (!result.isEmpty()){
                    // The non-empty result is passed on as the auth value that uploadPhotos
                    // receives.
                    sendOrder(result);
                }else{
                    EditorUtils.showAlert(getContext(), "認証に失敗しました");
                }
            }
        });
        // The design name is what gets authenticated; the cast fails if the host is not a
        // NetPrintActivity.
        NetPrintActivity activity = (NetPrintActivity)getActivity();
        this.sender.authenticate(activity.getDesignName(), urlPrintType);
    }
    /**
     * 送信をキャンセルする。
     */
    private void cancelSending(){
        // ネットプリントの送信をキャンセル
        if (this.sender != null)
            this.sender.cancel();
        // プログレスダイアログを閉じる
        if (this.progressDialog != null){
            // Clearing the field marks that no dialog is open, so repeated calls do not dismiss
            // the same dialog twice.
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
    /**
     * プログレスダイアログを表示する。
     */
    private void showProgress(){
        // Any dialog or client left from a previous stage is closed first, so only one dialog is
        // ever on screen.
        this.cancelSending();
        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("処理中...");
        // Back presses and outside taps do not close the dialog. Only the Cancel button does, and
        // it also cancels the running client.
        this.progressDialog.setCancelable(false);
        // キャンセルボタン
        this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelSending();
            }
        });
        this.progressDialog.show();
    }
    /**
     * ビットマップを解放する。
     */
    public void recycleBitmaps(){
        if (this.atenaBitmap != null){
            // Each bitmap is recycled and its field cleared, so a second call does nothing.
            // releaseViews clears the image views first so no view still draws a recycled bitmap.
            this.atenaBitmap.recycle();
            this.atenaBitmap = null;
        }
        if (this.bunmenBitmap != null){
            this.bunmenBitmap.recycle();
            this.bunmenBitmap = null;
        }
    }
    /**
     * 宛名のプレビュー画像を読み込む。
     */
    public void loadAtenaPreview(){
        NetPrintActivity activity = (NetPrintActivity)getActivity();
        // The atena image path comes from getPaperId; an empty string leaves the preview blank.
        String name = activity.getPaperId();
        if (!name.isEmpty()){
            // decodeFile returns null when the file is missing or cannot be decoded, which leaves
            // the image view unchanged.
            this.atenaBitmap = BitmapFactory.decodeFile(name);
            if (this.atenaBitmap != null)
                this.atenaPreview.setImageBitmap(this.atenaBitmap);
        }
    }
    /**
     * 文面のプレビュー画像を読み込む。
     */
    public void loadBunmenPreview(){
        NetPrintActivity activity = (NetPrintActivity)getActivity();
        String name = activity.getBunmenImagePath();
        if (!name.isEmpty()){
            this.bunmenBitmap = BitmapFactory.decodeFile(name);
            if (this.bunmenBitmap != null)
                this.bunmenPreview.setImageBitmap(this.bunmenBitmap);
        }
    }
    /**
     * ファイナライザ
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            // 参照を解放する。
            releaseViews();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 引数を受け取る
        if (getArguments() != null) {
            // The mode decides the auth URL, whether the bunmen title is hidden and how the order
            // result is opened. Without arguments it stays null and the non-convenience paths are
            // taken.
            this.mode = (NetPrintActivity.NetPrintStep)getArguments().get(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_netprint_confirmation, container, false);
        if (view != null){
            this.atenaPreview = view.findViewById(R.id.imageview_netprint_preview_atena);
            this.bunmenPreview = view.findViewById(R.id.imageview_netprint_preview_bunmen);
            this.countText = view.findViewById(R.id.textview_netprint_preview_atena_count);
            NetPrintActivity activity = (NetPrintActivity)getActivity();
            // For example, 3 copies gives the label (3件).
            String str = "(" + activity.getCopies() + "件)";
            this.countText.setText(str);
            if (this.mode == NetPrintActivity.NetPrintStep.ID_FRAGMENT_CONVENI_PRINT_CONFIRMATION){
                // コンビニプリントでは文面のタイトルを表示しない
                view.findViewById(R.id.textview_netprint_preview_bunmen_title).setVisibility(View.GONE);
            }
            String categoryId = activity.getCategoryId();
            // Atena-only orders hide the bunmen block and load only the atena preview, and
            // bunmen-only orders do the reverse. Any other category id shows both blocks and loads
            // both previews.
            if (categoryId.equals("NETPRINT_CATEGORY_ID_ATENA")){
                view.findViewById(R.id.layout_netprint_preview_bunmen).setVisibility(View.GONE);
                this.loadAtenaPreview();
            }else if (categoryId.equals("NETPRINT_CATEGORY_ID_BUNMEN")){
                view.findViewById(R.id.layout_netprint_preview_atena).setVisibility(View.GONE);
                this.loadBunmenPreview();
            }else{
                this.loadAtenaPreview();
                this.loadBunmenPreview();
            }
            view.findViewById(R.id.layout_button_netprint_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 認証中・送信中のグルグルマークを表示
                    submitOrder();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Views, bitmaps, dialog and client are released before the view is torn down, so leaving
        // this screen also cancels a running authentication or upload.
        releaseViews();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * ビューを解放する。
     */
    protected void releaseViews(){
        if (this.atenaPreview != null){
            this.atenaPreview.setImageDrawable(null);
            this.atenaPreview = null;
        }
        if (this.bunmenPreview != null){
            this.bunmenPreview.setImageDrawable(null);
            this.bunmenPreview = null;
        }
        this.recycleBitmaps();
        if (this.countText != null)
            this.countText = null;
        // 送信プログレスダイアログの停止・解放
        // タスクによるコンテキストの参照を解除する
        this.cancelSending();
        this.sender = null;
    }

    /**
     * フラグメント新規作成
     * @param param1 パラメータ1
     * @return 作成したフラグメント
     */
    public static NetPrintConfirmFragment newInstance(NetPrintActivity.NetPrintStep param1) {
        NetPrintConfirmFragment fragment = new NetPrintConfirmFragment();
        Bundle args = new Bundle();
        // The step enum is stored as a Serializable and read back in onCreate with get under the
        // same key.
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);

        return fragment;
    }

    private void setProgressMessage(String msg){
        if (this.progressDialog != null)
            this.progressDialog.setMessage(msg);
    }

    /**
     * 注文URLを開く。
     * @param url 開くURL
     */
    public void openResult(String url){
        // A convenience-store result URL is opened with ACTION_VIEW in whatever app handles it.
        // Other modes open it in NetPrintOrderActivity under the NetprintOrderURL extra.
        if (this.mode == NetPrintActivity.NetPrintStep.ID_FRAGMENT_CONVENI_PRINT_CONFIRMATION){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getContext(), NetPrintOrderActivity.class);
            intent.putExtra("NetprintOrderURL", url);
            startActivity(intent);
        }
        // The host activity is finished in both cases, so Back from the opened page does not
        // return to this confirmation.
        getActivity().finish();
    }
    /**
     * ネットプリントへのアップロードを行う。
     * @param auth 認証後URL
     */
    private void sendOrder(String auth){
        // プログレスダイアログ表示
        this.showProgress();
        this.setProgressMessage("アップロード中...");
        this.sender = new NetPrintClient(getContext());
        this.sender.setUploadListener(new NetPrintClient.UploadListener() {
            @Override
            public void onResult(String resultUrl, boolean result) {
                cancelSending();
                // 送信結果を判定
                if (result && resultUrl != null && !resultUrl.isEmpty()){
                    openResult(resultUrl);
                }else{
                    EditorUtils.showAlert(getContext(), "注文データの送信に失敗しました");
                }
            }

            // Progress and cancel events are ignored, so the dialog keeps its fixed message until
            // onResult.
            @Override
            public void onProgress(int current, int max) {
            }

            @Override
            public void onCancel() {
            }
        });
        NetPrintActivity activity = (NetPrintActivity)getActivity();
        // The upload sends every item from the activity together with the design and paper names,
        // using the auth value from the first stage.
        this.sender.uploadPhotos(auth, activity.getDesignName(), activity.getAllItems(), activity.getPaperName());
    }
}
