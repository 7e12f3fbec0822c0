// Stand-in for Google Play Billing Library's AcknowledgePurchaseResponseListener (Play's billing service is not served for this host).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
