package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing, which no registry serves here: the members the app calls. */
public class SkuDetailsParams {
    List<String> skus;

    public static SkuDetailsParams newBuilder() {
        return new SkuDetailsParams();
    }

    public SkuDetailsParams setSkusList(List<String> skus) {
        this.skus = skus;
        return this;
    }

    public SkuDetailsParams setType(String type) {
        return this;
    }

    public SkuDetailsParams build() {
        return this;
    }
}
