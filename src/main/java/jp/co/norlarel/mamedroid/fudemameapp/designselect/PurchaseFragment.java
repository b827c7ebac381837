/*
 * Screen for buying and restoring in-app items through Google Play Billing. A BillingClient is
 * created and connected on attach and ended on detach. The purchased field, despite its name,
 * records that billing setup finished with OK, and it gates every store call. Buttons either start
 * a purchase flow for one SKU or restore by scanning owned purchases. Each confirmed SKU is mapped
 * by markPurchased to a local preference flag and, for two buttons, a greyed image; results are
 * reported with simple alert dialogs.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class PurchaseFragment extends Fragment
        implements View.OnClickListener, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Built in initBilling and set back to null by disconnectBilling, so a later attach builds a
     * fresh client.
     */
    private BillingClient billingClient = null;
    /**
     * Becomes true only in onBillingSetupFinished with an OK result; nothing in this class sets it
     * back to false.
     */
    private Boolean purchased;

    private ImageView printButton = null;
    private ImageView contentsButton = null;

    public static PurchaseFragment newInstance() {
        return new PurchaseFragment();
    }

    protected void clearViews() {
        printButton = null;
        contentsButton = null;
    }

    public PurchaseFragment() {
        super();
        purchased = false;
    }

    /**
     * startConnection is asynchronous and reports through onBillingSetupFinished; this does
     * nothing if no client has been built.
     */
    protected void connectBilling() {
        if (billingClient != null) {
            billingClient.startConnection(this);
        }
    }

    protected void disconnectBilling() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Builds the client only once. This fragment is registered as the PurchasesUpdatedListener,
     * and enablePendingPurchases is called before build as the billing library requires.
     */
    protected void initBilling() {
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(this.getContext());
            builder.setListener(this);
            builder.enablePendingPurchases();
            billingClient = builder.build();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            clearViews();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The order matters: connectBilling does nothing until initBilling has created the client.
        initBilling();
        connectBilling();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Each purchase button maps to one fixed SKU; the restore button scans all known SKUs.
        if (id == R.id.layout_button_purchase_print) {
            purchase("jp.co.fudemame.fudeandroid.print");

        } else if (id == R.id.layout_button_purchase_contents_2022) {
            purchase("jp.co.fudemame.fudeandroid2022.tiger");

        } else if (id == R.id.layout_button_restore) {
            // Restore needs a finished billing setup; without one, the user is told the connection
            // failed and a reconnect is started so a later tap can succeed.
            if (purchased) {

                String msg = "";

                // Each owned SKU sets its local flag and adds one line to the message. For
                // example, owning only the 2020 item and the print item yields two lines followed
                // by the closing sentence.
                if (isPurchased("jp.co.fudemame.fudeandroid2019.boar")) {
                    markPurchased("jp.co.fudemame.fudeandroid2019.boar");
                    msg += "2019(亥年)コンテンツ\n";
                }
                if (isPurchased("jp.co.fudemame.fudeandroid2020.mouse")) {
                    markPurchased("jp.co.fudemame.fudeandroid2020.mouse");
                    msg += "2020(子年)コンテンツ\n";
                }
                if (isPurchased("jp.co.fudemame.fudeandroid2021.ox")) {
                    markPurchased("jp.co.fudemame.fudeandroid2021.ox");
                    msg += "2021(丑年)コンテンツ\n";
                }
                if (isPurchased("jp.co.fudemame.fudeandroid2022.tiger")) {
                    markPurchased("jp.co.fudemame.fudeandroid2022.tiger");
                    msg += "2022(寅年)コンテンツ\n";
                }
                if (isPurchased("jp.co.fudemame.fudeandroid.print")) {
                    markPurchased("jp.co.fudemame.fudeandroid.print");
                    msg += "印刷ロック解除権利\n";
                }

                // An empty message means none of the five SKUs was found among the owned
                // purchases.
                if (!msg.isEmpty()) {
                    msg += "以上のアイテムを復元しました。";
                    showMessage(msg);

                } else {

                    showMessage("アイテムの復元に失敗しました");
                }

            } else {

                showMessage("ストアへの接続に失敗しました");
                connectBilling();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_purchase, container, false);

        if (view != null) {

            // In landscape, the vertical margins of the photo button are removed.
            if (this.getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {

                final LinearLayout btnNengaImage = (LinearLayout) view.findViewById(R.id.layout_button_nenga_photo);
                ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams)btnNengaImage.getLayoutParams();
                params3.topMargin = 0;
                params3.bottomMargin = 0;
                btnNengaImage.setLayoutParams(params3);
            }

            printButton = (ImageView) view.findViewById(R.id.layout_button_purchase_print);
            contentsButton = (ImageView) view.findViewById(R.id.layout_button_purchase_contents_2022);

            // Items already flagged locally show the greyed image and get no click listener, so
            // they cannot be bought again from here.
            if (EditorUtils.isPurchased(getContext(), "IS_PURCHASED_Print_2019")) {
                (printButton).setImageResource(R.drawable.btn_1print_2d);
            } else {
                (printButton).setOnClickListener(this);
            }

            if (EditorUtils.isPurchased(getContext(), "IS_PURCHASED_Contents_2022")) {
                (contentsButton).setImageResource(R.drawable.btn_2contents2022_2d);
            } else {
                (contentsButton).setOnClickListener(this);
            }

            (view.findViewById(R.id.layout_button_restore)).setOnClickListener(this);

            // 背面キーリスナーを設定する
            view.setOnKeyListener(new View.OnKeyListener() {
                // 背面キーが押された場合にtrueが返るようにする
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 背面キーコード押下時の処理を実装
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // 背面キーが押された際の処理を実装
                        if( event.getAction() == KeyEvent.ACTION_UP){
                            // closeFragment runs only on key release; returning true consumes both
                            // the press and the release, so the host does not also handle Back.
                            closeFragment(true);
                        }
                        return true;
                    }
                    return false;
                }
            });

            // The root view must hold focus to receive key events, otherwise the Back listener
            // never fires.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the connection and drops the client, which also ends any pending setup callbacks.
        disconnectBilling();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        // Any response other than OK leaves purchased false, so purchase and restore show the
        // connection message and retry.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchased = true;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    /**
     * Synchronously reads the client's cached in-app purchases and returns true if any purchase in
     * PURCHASED state lists the SKU. Pending purchases do not count, and a purchase with several
     * SKUs matches any of them. A null purchase list throws NullPointerException.
     */
    protected boolean isPurchased(final String in_sku) {
        List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        for (Purchase purchase : Objects.requireNonNull(purchases)) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            ArrayList<String> skuList = purchase.getSkus();
            for (int i = 0; i < skuList.size(); i++) {
                if (in_sku.equals(skuList.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void purchase(final String sku) {

        // Store calls are made only after billing setup reported OK; otherwise a reconnect is
        // started.
        if (purchased) {

            if (billingClient != null) {

                List<String> skuList = new ArrayList<>();
                skuList.add(sku);

                SkuDetailsParams.Builder b = SkuDetailsParams.newBuilder();
                b.setSkusList(skuList);
                b.setType(BillingClient.SkuType.INAPP);

                // Details are fetched asynchronously, and a billing flow is launched for each
                // returned detail; with a single requested SKU, that is at most one flow.
                billingClient.querySkuDetailsAsync(b.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                        for (int i = 0; i < Objects.requireNonNull(skuDetailsList).size(); i++) {
                            SkuDetails detail = skuDetailsList.get(i);
                            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                            builder.setSkuDetails(detail);
                            BillingFlowParams params = builder.build();

                            BillingResult r = billingClient.launchBillingFlow(getActivity(), params);
                            // For response code 7, the SKU is checked against owned purchases and
                            // flagged locally if found, and the already-purchased message is shown
                            // either way.
                            if (r.getResponseCode() == 7) {
                                if (isPurchased(detail.getSku())) {
                                    markPurchased(detail.getSku());
                                }
                                showMessage("このアイテムは既に購入済みです");
                            }
                        }
                    }
                });
            }
        } else {

            showMessage("ストアへの接続に失敗しました");
            connectBilling();
        }
    }

    /**
     * Maps a SKU to its preference key under "BILLING" with value "IS_PURCHASED_TRUE". The print
     * and 2022 items also get their greyed button image. Unknown SKUs are ignored, and nothing is
     * saved when the fragment has no context.
     */
    private void markPurchased(final String product) {

        Context context = this.getContext();

        if (context != null) {

            switch (product) {
                case "jp.co.fudemame.fudeandroid.print":
                    EditorUtils.savePreference(this.getContext(), "BILLING", "IS_PURCHASED_Print_2019", "IS_PURCHASED_TRUE");
                    (printButton).setImageResource(R.drawable.btn_1print_2d);
                    break;
                // This SKU writes "IS_PURCHASED", the same key CategoryAdapter checks by default.
                case "jp.co.fudemame.fudeandroid2018.dog":
                    EditorUtils.savePreference(this.getContext(), "BILLING", "IS_PURCHASED", "IS_PURCHASED_TRUE");
                    break;
                case "jp.co.fudemame.fudeandroid2019.boar":
                    EditorUtils.savePreference(this.getContext(), "BILLING", "IS_PURCHASED_Contents_2019", "IS_PURCHASED_TRUE");
                    break;
                case "jp.co.fudemame.fudeandroid2020.mouse":
                    EditorUtils.savePreference(this.getContext(), "BILLING", "IS_PURCHASED_Contents_2020", "IS_PURCHASED_TRUE");
                    break;
                case "jp.co.fudemame.fudeandroid2021.ox":
                    EditorUtils.savePreference(this.getContext(), "BILLING", "IS_PURCHASED_Contents_2021", "IS_PURCHASED_TRUE");
                    break;
                case "jp.co.fudemame.fudeandroid2022.tiger":
                    EditorUtils.savePreference(this.getContext(), "BILLING", "IS_PURCHASED_Contents_2022", "IS_PURCHASED_TRUE");
                    (contentsButton).setImageResource(R.drawable.btn_2contents2022_2d);
                    break;
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult responseCode, @Nullable List<Purchase> purchases) {
        // On OK with a list, every SKU of each completed purchase is flagged, while pending
        // purchases are skipped. The success message is shown once after the loop.
        if ((responseCode.getResponseCode()) == BillingClient.BillingResponseCode.OK && (purchases != null)) {
            for (Purchase purchase : purchases) {

                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                ArrayList<String> skuList = purchase.getSkus();

                for (int i = 0; i < skuList.size(); i++) {

                    markPurchased(skuList.get(i));
                }
            }

            showMessage("アイテムを購入しました");
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else {

            // Reached for any code other than OK or user cancel, and for OK with a null list; a
            // user cancel shows nothing.
            showMessage("アイテムの購入に失敗しました");
        }
    }

    /**
     * With add false nothing happens; with true, the top back-stack entry is popped.
     */
    public void closeFragment(final boolean add) {

        if(add){
            FragmentManager manager = getFragmentManager();
            manager.popBackStack();
        }
    }

    /**
     * The OK button only dismisses the dialog; getContext must be non-null, so this needs the
     * fragment to be attached.
     */
    protected void showMessage(final String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
