package com.android.billingclient.api;

/** Stand-in for Google Play billing, which no registry serves here: the members the app calls. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
