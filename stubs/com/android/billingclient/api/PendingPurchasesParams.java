// Stand-in for Google Play Billing Library's PendingPurchasesParams (Play's billing service is not served for this host).
package com.android.billingclient.api;

/** Carries nothing: the stand-in never holds pending purchases. */
public final class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        /**
         * Builds even without enableOneTimeProducts(); Play Billing's build() throws then.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
