// Stand-in for Google Play Billing Library's BillingClientStateListener (Play's billing service is not served for this host).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
