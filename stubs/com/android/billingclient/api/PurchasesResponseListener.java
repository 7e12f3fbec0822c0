// Stand-in for Google Play Billing Library's PurchasesResponseListener (Play's billing service is not served for this host).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
