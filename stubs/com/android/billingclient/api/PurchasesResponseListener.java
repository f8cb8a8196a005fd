// Stand-in for Google Play Billing (not available here): answers unpaid unless a test recorded a
// purchase through PurchaseRecords.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
