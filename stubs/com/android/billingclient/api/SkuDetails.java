/* Stand-in for the billing library's SkuDetails (see BillingClient): one product on sale. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    /**
     * Takes the bare product id, unlike the library's SkuDetails, which parses the product's JSON.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
