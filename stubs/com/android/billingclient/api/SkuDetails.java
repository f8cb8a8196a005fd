// Stand-in for Google Play Billing (not available here): answers unpaid unless a test recorded a
// purchase through PurchaseRecords.
package com.android.billingclient.api;

/** An in-app product; the stand-in store has no price list, so every product shows one price. */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "$1.99";
    }
}
