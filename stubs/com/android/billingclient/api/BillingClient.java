// Stand-in for Google Play Billing Library's BillingClient (Play's billing service is not served for this host).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory store that answers unpaid: the connection sets up, product queries return only the
 * products in its catalogue, purchase queries return only purchases a test added, and a purchase
 * flow ends cancelled. Only {@link ForTests} adds products or purchases.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    private static final Map<String, ProductDetails> catalogue = new ConcurrentHashMap<>();
    private static final Map<String, Purchase> purchases = new ConcurrentHashMap<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks; Play Billing's build throws IllegalArgumentException when no
         * listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Setup finishes OK later, on the main looper, as the real service answers asynchronously. */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** Nothing can be paid here: the flow "opens" and the listener hears it was cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        post(() -> listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "no payment on this host"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            responseListener.onProductDetailsResponse(disconnected(), found);
            return;
        }
        for (QueryProductDetailsParams.Product wanted : params.products) {
            ProductDetails details = catalogue.get(wanted.productId);
            if (details != null && details.type.equals(wanted.productType)) found.add(details);
        }
        // The listener runs synchronously, before this method returns; Play Billing answers
        // asynchronously.
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        if (!ready) {
            responseListener.onQueryPurchasesResponse(disconnected(), found);
            return;
        }
        for (Purchase purchase : purchases.values()) {
            if (purchase.type.equals(params.productType)) found.add(purchase);
        }
        // This answer is also synchronous, unlike the library's.
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            responseListener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        boolean known = purchases.computeIfPresent(
                params.purchaseToken, (token, purchase) -> purchase.acknowledged()) != null;
        // The callback comes synchronously here too, while the library answers after Play replies.
        responseListener.onAcknowledgePurchaseResponse(known
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token"));
    }

    /** Consumes (removes) the purchase; used by the consumePurchase extension. */
    BillingResult consume(String purchaseToken) {
        if (!ready) return disconnected();
        return purchaseToken != null && purchases.remove(purchaseToken) != null
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Test hooks: only a test's own call puts a product or a purchase here. The app never calls these. */
    public static final class ForTests {
        public static ProductDetails addProduct(String productId, String productType, String title) {
            ProductDetails details = new ProductDetails(productId, productType, title);
            catalogue.put(productId, details);
            return details;
        }

        /** Adds a PURCHASED, not yet acknowledged purchase of one product. */
        public static Purchase addPurchase(String productId, String productType, String purchaseToken) {
            Purchase purchase = new Purchase(productId, productType, purchaseToken, false);
            purchases.put(purchaseToken, purchase);
            return purchase;
        }

        /** The purchase as the store holds it now, or null once consumed or never added. */
        public static Purchase purchase(String purchaseToken) {
            return purchases.get(purchaseToken);
        }

        public static void reset() {
            catalogue.clear();
            purchases.clear();
        }
    }
}
