/*
 * Wraps one Google Play BillingClient in a process-wide instance and turns its callback API into
 * plain lambdas plus one listener interface. initializeBillingClient must create the client before
 * startConnection. startConnection tracks a three-state connection and queues callers that arrive
 * while setup is still running. Purchase updates, consume results and acknowledge results all go
 * to the single PurchaseUpdateListener. The restore path chains a purchases query, an optional
 * acknowledgement and a details lookup for each purchase, then joins the answers into one
 * callback. endConnection drops the client, so initializeBillingClient has to run again before the
 * instance is reused.
 */
package com.garrilin.manager

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.consumePurchase
import com.garrilin.enums.ConnectionState
import com.garrilin.models.PurchaseResult
import com.garrilin.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor is private, so getInstance is the only way to obtain an instance, and it always
 * hands back the object stored in HOLDER.
 */
class BillingClientManager private constructor() {

    /**
     * Holds the shared instance; getInstance fills it on the first call and returns the same
     * object on every later call.
     */
    private object HOLDER {
        var INSTANCE: BillingClientManager? = null
    }

    /**
     * Stays null until initializeBillingClient runs and becomes null again after endConnection.
     * Every call on it goes through ?., so while it is null those calls are skipped and their
     * callbacks do not run.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set to true when setup finishes with OK, and cleared on service disconnect and in
     * endConnection.
     */
    private var isBillingClientReady = false
    /**
     * A single slot shared by all three kinds of result; when it is null, the results arriving at
     * that moment are dropped.
     */
    private var purchaseUpdateListener: PurchaseUpdateListener? = null

    /**
     * Implemented by the caller. onPurchaseUpdated comes from the client's purchases listener,
     * consumePurchaseResult is called from the IO coroutine in consumePurchase, and
     * acknowledgePurchaseResult comes from the callback in acknowledgePurchase.
     */
    interface PurchaseUpdateListener {
        fun onPurchaseUpdated(
            billingResult: BillingResult,
            purchases: List<Purchase>?
        )

        /**
         * restore is passed through unchanged from consumePurchase; queryPurchase always passes
         * true, so the caller can tell restore consumption apart from a normal one.
         */
        fun consumePurchaseResult(
            consumeResult: ConsumeResult,
            restore: Boolean
        )

        /**
         * purchaseResult is the caller's own object, handed back untouched so the caller can link
         * the outcome to its request.
         */
        fun acknowledgePurchaseResult(
            billingResult: BillingResult,
            purchaseResult: PurchaseResult
        )
    }

    companion object {
        /**
         * Static method to get the single instance of this class
         *
         */
        fun getInstance(): BillingClientManager = HOLDER.INSTANCE ?: BillingClientManager().apply {
            // The new object is stored before it is returned, so later calls reuse it instead of
            // building another.
            HOLDER.INSTANCE = this
        }
    }

    private val TAG = "BillingClientManager"
    /**
     * Moves from DISCONNECTED to CONNECTING in startConnection, then to CONNECTED or back to
     * DISCONNECTED in onBillingSetupFinished. Service loss and endConnection reset it to
     * DISCONNECTED.
     */
    private var connectionState = ConnectionState.DISCONNECTED
    /**
     * Each pair is (onReady, onError). When setup finishes, the whole list is drained and then
     * cleared, so each queued request gets exactly one of its two callbacks.
     */
    private val pendingConnections =
        mutableListOf<Pair<() -> Unit, (BillingResult) -> Unit>>() // Храним запросы во время подключения

    // Инициализация BillingClient
    fun initializeBillingClient(context: Context) {
        // Repeated calls keep the first client, so only the context from the first call is used.
        if (billingClient == null) {
            // Pending one-time purchases are enabled. The purchases listener reads
            // purchaseUpdateListener at the moment each update arrives, so a listener set after
            // the client was built still receives updates.
            billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                )
                .setListener { result, purchases ->
                    purchaseUpdateListener?.onPurchaseUpdated(result, purchases)
                }
                .build()
        }
    }

    /**
     * Example: three calls arrive while setup is running. The first moves the state to CONNECTING
     * and queues itself, and the next two only queue. An OK result then runs all three onReady
     * callbacks in queue order, and any call made after that runs onReady at once.
     */
    fun startConnection(
        onReady: () -> Unit,
        onError: (BillingResult) -> Unit
    ) {

        // Если уже подключены, выполняем действие сразу
        when (connectionState) {
            ConnectionState.CONNECTED -> {
                Logger.log(TAG, "startConnection ConnectionState.CONNECTED")
                onReady.invoke()
            }

            ConnectionState.CONNECTING -> {
                Logger.log(TAG, "startConnection ConnectionState.CONNECTING")
                // Подключение уже выполняется, добавляем запросы в очередь
                pendingConnections.add(onReady to onError)
            }

            ConnectionState.DISCONNECTED -> {
                Logger.log(TAG, "startConnection ConnectionState.DISCONNECTED")
                // Without a client (before initializeBillingClient or after endConnection) no setup
                // would ever finish, so the request fails at once and the state stays DISCONNECTED.
                if (billingClient == null) return onError(
                    BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                        .setDebugMessage("BillingClient not initialized").build()
                )
                // Переходим в состояние "CONNECTING" и начинаем подключение
                connectionState = ConnectionState.CONNECTING
                // The current request joins the queue before the connection starts, so the same
                // drain loop in onBillingSetupFinished serves it along with any callers that
                // arrive later.
                pendingConnections.add(onReady to onError) // Добавляем текущий запрос
                billingClient?.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        Logger.log(
                            TAG,
                            "startConnection billingResult ${billingResult.debugMessage}, ${billingResult.responseCode}"
                        )
                        // Any non-OK code fails every queued request with the same BillingResult
                        // and returns the state to DISCONNECTED, so the next startConnection
                        // begins a fresh setup.
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            connectionState = ConnectionState.CONNECTED
                            isBillingClientReady = true
                            // Обрабатываем все отложенные запросы
                            pendingConnections.forEach { it.first.invoke() }
                        } else {
                            connectionState = ConnectionState.DISCONNECTED
                            // Если подключение не удалось, обрабатываем все отложенные запросы с ошибкой
                            pendingConnections.forEach { it.second.invoke(billingResult) }
                        }
                        // The queue is cleared after both branches, so the callbacks are not run a
                        // second time when a later setup finishes.
                        pendingConnections.clear() // Очищаем очередь отложенных запросов
                    }

                    // Only the state is reset here, and the queue is left alone. Nothing retries
                    // on its own: the next startConnection sees DISCONNECTED and connects again.
                    override fun onBillingServiceDisconnected() {
                        connectionState = ConnectionState.DISCONNECTED
                        isBillingClientReady = false
                    }
                })
            }
        }
    }

    // Установить listener для обновления покупок
    fun setPurchaseUpdateListener(listener: PurchaseUpdateListener?) {
        purchaseUpdateListener = listener
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) {
        // The BillingResult returned by launchBillingFlow is discarded; the outcome of the
        // purchase reaches the caller through onPurchaseUpdated.
        billingClient?.launchBillingFlow(activity, params)
    }

    // Потребление покупки
    fun consumePurchase(consumeParams: ConsumeParams, restore: Boolean) {
        // The suspending consumePurchase extension runs on an IO thread, and the listener is
        // called on that same background thread, so UI work in consumePurchaseResult has to switch
        // threads itself.
        CoroutineScope(Dispatchers.IO).launch {
            val result = billingClient?.consumePurchase(consumeParams)
            result?.let {
                purchaseUpdateListener?.consumePurchaseResult(it, restore)
            }
        }
    }

    // Подтверждение транзакции
    fun acknowledgePurchase(
        acknowledgePurchaseParams: AcknowledgePurchaseParams,
        purchaseResult: PurchaseResult
    ) {
        billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
            purchaseUpdateListener?.acknowledgePurchaseResult(it, purchaseResult)
        }
    }

    fun queryAvailableSubscriptions(
        productIds: List<String>,
        onResult: (MutableList<ProductDetails>) -> Unit,
        onError: (BillingResult?) -> Unit
    ) {

        // Every ID is queried as a subscription (SUBS), whatever product it names.
        val productList = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }

        // An empty ID list reports onError(null) before the client is touched. This is the only
        // path that passes null to onError.
        if (productList.isEmpty()) {
            onError.invoke(null)
            return
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                onResult(productDetailsList)
            } else {
                onError(billingResult)
            }
        }
    }

    fun queryAvailableSubscription(
        params: QueryProductDetailsParams,
        googleProductId: String,
        onResult: (BillingResult, MutableList<ProductDetails>, ProductDetails) -> Unit,
        onError: (BillingResult, MutableList<ProductDetails>?) -> Unit
    ) {
        billingClient?.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            // A list without googleProductId is an error too, so exactly one callback runs.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.any { it.productId == googleProductId }) {
                // onResult runs once for each entry whose productId matches googleProductId.
                for (productDetails in productDetailsList) {

                    if (productDetails.productId == googleProductId) {
                        onResult(billingResult, productDetailsList, productDetails)
                    }
                }
            } else {
                onError(billingResult, productDetailsList)
            }
        }
    }

    fun queryPurchase(
        params: QueryPurchasesParams,
        googleProductId: String?
    ) {
        // There is no callback. Each PURCHASED purchase that lists googleProductId is consumed
        // with restore set to true, and the outcomes arrive through consumePurchaseResult. Non-OK
        // query results are ignored, and a null googleProductId matches no purchase.
        billingClient?.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Обработка успешного ответа
                purchases.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.products.contains(
                            googleProductId
                        )
                    ) {
                        val consumeParams =
                            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                                .build()
                        consumePurchase(consumeParams, true)
                    }
                }
            }
        }
    }


    /**
     * Queries product details from Google Play
     */
    fun queryProductDetails(
        productId: String,
        productType: String,
        onResult: (ProductDetails?) -> Unit
    ) {
        // The field is copied to a local so the null check smart-casts. isReady is the client's
        // own connection flag, which is separate from connectionState.
        val billingClient = billingClient
        // Bails out when there is no client or it is not ready.
        if (billingClient == null || !billingClient.isReady) {
            Logger.log(TAG, "BillingClient not ready")
            onResult(null)
            return
        }

        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(productType)
            .build()

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(product))
            .build()

        billingClient?.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (productDetailsList.isNotEmpty()) {
                    // Only the first entry is passed on; a single product was requested.
                    val productDetails = productDetailsList.firstOrNull()
                    onResult(productDetails)
                } else {
                    Logger.log(TAG, "No product details found for productId: $productId")
                    onResult(null)
                }
            } else {
                Logger.log(TAG, "Failed to query product details: ${billingResult.debugMessage}")
                onResult(null)
            }
        }
    }

    /**
     * Queries all active subscriptions for restore
     */
    fun checkPurchasesForRestore(onResult: (Boolean, List<Pair<ProductDetails, Purchase>>?) -> Unit) {
        val billingClient = billingClient
        // onResult(false, null) is reported when the client is not ready, when the query fails or
        // when no purchases are found. Otherwise processPurchases produces the answer.
        if (billingClient != null && billingClient.isReady) {

            val queryPurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                    .build()

            // Получаем покупки
            billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchasesList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (!purchasesList.isNullOrEmpty()) {
                        Logger.log(TAG, "Found ${purchasesList.size} purchases")
                        // The list is known to be non-empty here, which processPurchases needs in
                        // order to ever reach its final callback.
                        processPurchases(purchasesList, onResult)
                    } else {
                        Logger.log(TAG, "No purchases found")
                        onResult(false, null)
                    }
                } else {
                    Logger.log(TAG, "Failed to query purchases: ${billingResult.debugMessage}")
                    onResult(false, null)
                }
            }
        } else {
            Logger.log(TAG, "Billing client is not ready")
            onResult(false, null)
        }
    }

    /**
     * Processes the list of purchases
     */
    private fun processPurchases(
        purchases: List<Purchase>,
        onResult: (Boolean, List<Pair<ProductDetails, Purchase>>?) -> Unit
    ) {
        val resultList = mutableListOf<Pair<ProductDetails, Purchase>>()
        // Works as a countdown join, firing once when the last callback arrives, in any order.
        // Example: with 3 purchases where one fails, the count goes 3→2→1→0 and onResult(true, two
        // pairs) is reported. If all of them fail, the result is onResult(false, null).
        var remainingPurchases = purchases.size

        purchases.forEach { purchase ->
            handlePurchase(purchase) { success, productDetails, validPurchase ->
                if (success && productDetails != null && validPurchase != null) {
                    resultList.add(productDetails to validPurchase)
                }
                remainingPurchases--

                if (remainingPurchases == 0) {
                    if (resultList.isNotEmpty()) {
                        onResult(true, resultList)
                    } else {
                        onResult(false, null)
                    }
                }
            }
        }
    }

    /**
     * Handles an individual purchase: acknowledges if needed and retrieves product details
     */
    private fun handlePurchase(
        purchase: Purchase,
        onResult: (Boolean, ProductDetails?, Purchase?) -> Unit
    ) {
        // Only PURCHASED purchases go on; pending or other states count as a failure in the join.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Logger.log(TAG, "Handling purchase: ${purchase.orderId}")

            // An unacknowledged purchase is acknowledged first, and its details are looked up only
            // after an OK acknowledgement. A failed acknowledgement drops that purchase from the
            // restore result.
            if (!purchase.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                billingClient?.acknowledgePurchase(acknowledgeParams) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Logger.log(TAG, "Purchase acknowledged successfully")
                        val productIds = purchase.products
                        // The List<String> argument selects the private overload below, not the
                        // public single-ID queryProductDetails.
                        queryProductDetails(productIds, purchase, onResult)
                    } else {
                        Logger.log(
                            TAG,
                            "Failed to acknowledge purchase: ${billingResult.debugMessage}"
                        )
                        onResult(false, null, null)
                    }
                }
            } else {
                val productIds = purchase.products
                queryProductDetails(productIds, purchase, onResult)
            }
        } else {
            Logger.log(TAG, "Purchase is not in a valid state: ${purchase.purchaseState}")
            onResult(false, null, null)
        }
    }

    /**
     * Queries product details for the given product IDs
     */
    private fun queryProductDetails(
        productIds: List<String>,
        purchase: Purchase,
        onResult: (Boolean, ProductDetails?, Purchase?) -> Unit
    ) {
        // Every product ID of the purchase is queried as a subscription (SUBS).
        val productList = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                val productDetails = productDetailsList.first()
                Logger.log(
                    TAG,
                    "Product details retrieved successfully: ${productDetails.title}"
                )
                onResult(true, productDetails, purchase)
            } else {
                Logger.log(
                    TAG,
                    "Failed to retrieve product details: ${billingResult.debugMessage}"
                )
                onResult(false, null, null)
            }
        }
    }

    // Завершение соединения
    fun endConnection() {
        Logger.log(TAG, "ending connection")
        // After the client is cleared, startConnection fails at once with SERVICE_DISCONNECTED
        // until initializeBillingClient runs again. The pendingConnections queue is not touched
        // here.
        billingClient?.endConnection()
        isBillingClientReady = false
        connectionState = ConnectionState.DISCONNECTED
        billingClient = null
    }
}
