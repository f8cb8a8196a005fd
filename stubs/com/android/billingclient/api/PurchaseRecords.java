// Stand-in for Google Play Billing (not available here): answers unpaid unless a test recorded a
// purchase through PurchaseRecords.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the stand-in store knows of. It starts empty; only a test's own call records one.
 */
public final class PurchaseRecords {
    private static final List<Purchase> purchases = new ArrayList<>();

    private PurchaseRecords() {}

    /** Records a completed purchase of the product, as a test's own step. */
    public static void recordPurchase(String productId) {
        purchases.add(new Purchase(productId, "token-" + productId + "-" + purchases.size()));
    }

    public static void clear() {
        purchases.clear();
    }

    static List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    static boolean owns(String productId) {
        for (Purchase purchase : purchases) if (purchase.getProducts().contains(productId)) return true;
        return false;
    }

    static void acknowledge(String token) {
        for (Purchase purchase : purchases) if (purchase.getPurchaseToken().equals(token)) purchase.acknowledged = true;
    }
}
