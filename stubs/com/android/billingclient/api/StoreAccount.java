/*
 * Stand-in for the Play Store account behind the billing library stand-in (BillingClient): the
 * in-app products the account owns. It starts unpaid; only a test's own call sets a purchase.
 */
package com.android.billingclient.api;

import java.util.LinkedHashSet;
import java.util.Set;

public final class StoreAccount {

    private static final Set<String> owned = new LinkedHashSet<>();

    private StoreAccount() {
    }

    /** The account buys the product: the store lists it from now on. */
    public static synchronized void setPurchase(String sku) {
        owned.add(sku);
    }

    /** Back to an account that owns nothing. */
    public static synchronized void reset() {
        owned.clear();
    }

    static synchronized Set<String> ownedSkus() {
        return new LinkedHashSet<>(owned);
    }
}
