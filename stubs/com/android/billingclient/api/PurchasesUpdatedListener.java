// Stand-in for Google Play Billing Library's PurchasesUpdatedListener (Play's billing service is not served for this host).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
