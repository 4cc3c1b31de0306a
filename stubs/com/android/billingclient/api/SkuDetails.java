package com.android.billingclient.api;

/** Stand-in for Google Play billing, which no registry serves here: the members the app calls. */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
