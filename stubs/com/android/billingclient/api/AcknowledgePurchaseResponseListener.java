// Stand-in for Google Play Billing (not available here): answers unpaid unless a test recorded a
// purchase through PurchaseRecords.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
