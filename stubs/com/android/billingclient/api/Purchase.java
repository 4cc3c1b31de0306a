package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing, which no registry serves here: the members the app calls. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;

    /** A paid purchase of the product sku. */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return "token-" + sku;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return BillingClient.acknowledged.contains(getPurchaseToken());
    }
}
