/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing, v4 API), which no
 * Maven registry here serves. Only the members the app calls. It answers from StoreAccount: the
 * account owns nothing (unpaid) unless a test's own call sets a purchase there. Callbacks run on
 * the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build never requires it. In Billing Library v4, build throws
         * IllegalArgumentException unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Ignores the context, even a null one, whereas the library's build throws
     * IllegalArgumentException when no context is given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // The client is ready at once, before setup is reported. The library only becomes ready
        // once its service binds.
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    /** The account's purchases of the given type (only in-app products are sold). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            for (String sku : StoreAccount.ownedSkus()) {
                purchases.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED));
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /** Details of each product asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE;
        if (connected) {
            // Any product id asked for gets details, and the type is ignored, whereas the library
            // returns only the products it knows.
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(code), details);
            }
        });
    }

    /**
     * An owned product answers ITEM_ALREADY_OWNED. Otherwise the store's purchase sheet opens; with
     * no buyer to pay in the stand-in, it ends as cancelled by the user and nothing is bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        if (StoreAccount.ownedSkus().contains(params.getSkuDetails().getSku())) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }
}
