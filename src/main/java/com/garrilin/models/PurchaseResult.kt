package com.garrilin.models

/** What a purchase screen hands to acknowledgePurchase; it comes back with the acknowledge result. */
data class PurchaseResult(
    val purchaseToken: String,
    val productId: String
)
