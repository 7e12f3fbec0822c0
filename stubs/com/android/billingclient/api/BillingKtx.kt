// Stand-in for Google Play Billing Library's billing-ktx extensions (Play's billing service is not served for this host).
package com.android.billingclient.api

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

/** Consumes in memory at once; the real one suspends until Play answers. */
suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    ConsumeResult(consume(params.purchaseToken), params.purchaseToken)
