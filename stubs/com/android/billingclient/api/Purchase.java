// Stand-in for Google Play Billing Library's Purchase (Play's billing service is not served for this host).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A snapshot, like the real one: acknowledging stores a new copy, older copies keep their state. */
public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    final String type;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String productId, String type, String purchaseToken, boolean acknowledged) {
        this.productId = productId;
        this.type = type;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    Purchase acknowledged() {
        return new Purchase(productId, type, purchaseToken, true);
    }

    public int getPurchaseState() {
        // Always PURCHASED here; Play Billing can also report PENDING.
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        // Derived from the token here; Play Billing returns the order's own id.
        return "stand-in-order-" + purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
