// Stand-in for Google Play Billing Library's ProductDetailsResponseListener (Play's billing service is not served for this host).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
