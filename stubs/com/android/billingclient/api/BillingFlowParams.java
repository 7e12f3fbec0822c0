// Stand-in for Google Play Billing Library's BillingFlowParams (Play's billing service is not served for this host).
package com.android.billingclient.api;

/** Carries nothing: on this host every purchase flow ends unpaid, whatever was asked for. */
public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Needs no products, whereas the library's build throws without them.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
