// Stand-in for Google Play Billing Library's ProductDetails (Play's billing service is not served for this host).
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    final String type;
    private final String title;

    ProductDetails(String productId, String type, String title) {
        this.productId = productId;
        this.type = type;
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }
}
