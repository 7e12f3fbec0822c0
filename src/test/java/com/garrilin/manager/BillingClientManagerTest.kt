/*
 * Drives BillingClientManager against the billing library's ForTests hooks. Each test first resets
 * the catalogue and purchases held there. It then ends any earlier connection on the singleton,
 * sets up a new client and registers Seen as the listener. Connection and purchase-flow callbacks
 * arrive on the main looper, so tests run it with idle(). connect starts a connection and fails
 * the test on a setup error. Seen records every purchase update, the last acknowledge result and a
 * single consume result. consumed() waits up to five seconds for that consume result.
 */
package com.garrilin.manager

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED
import com.android.billingclient.api.BillingClient.ForTests
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.garrilin.models.PurchaseResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingClientManagerTest {
    /**
     * The manager is a singleton, so its client would carry over between tests if setUp did not
     * end it and create it again.
     */
    private val manager = BillingClientManager.getInstance()
    private val seen = Seen()

    @Before
    fun setUp() {
        ForTests.reset()
        manager.endConnection()
        manager.initializeBillingClient(RuntimeEnvironment.getApplication())
        manager.setPurchaseUpdateListener(seen)
    }

    @Test
    fun purchaseScreenFindsItsProductAndPurchaseEndsUnpaid() {
        ForTests.addProduct("gold", SUBS, "Gold")
        connect()
        var found: ProductDetails? = null
        // The assertion right after this call shows that the details callback has already run,
        // without idle.
        manager.queryProductDetails("gold", SUBS) { found = it }
        assertEquals("Gold", found?.title)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Empty flow params. The update reaches Seen only after idle: USER_CANCELED with a null
        // purchase list.
        manager.launchBillingFlow(activity, BillingFlowParams.newBuilder().build())
        idle()
        val (result, purchases) = seen.updates.single()
        assertEquals(USER_CANCELED, result.responseCode)
        assertNull(purchases)
    }

    // Connection

    @Test
    fun connectionWhileSettingUpRunsBothCallbacksOnce() {
        var first = 0
        var second = 0
        // The second request arrives while the first is still setting up. Neither success callback
        // runs before idle, and each runs exactly once after it.
        manager.startConnection({ first++ }, { fail() })
        manager.startConnection({ second++ }, { fail() })
        assertEquals(0, first + second)
        idle()
        assertEquals(1 to 1, first to second)
    }

    @Test
    fun connectionWithoutClientFailsAndCanStartAgain() {
        // With the client gone, startConnection fails at once with SERVICE_DISCONNECTED.
        // Initializing again lets a new connection succeed.
        manager.endConnection()
        var failed: BillingResult? = null
        manager.startConnection({ fail() }, { failed = it })
        assertEquals(SERVICE_DISCONNECTED, failed?.responseCode)
        manager.initializeBillingClient(RuntimeEnvironment.getApplication())
        connect()
    }

    // Catalogue

    @Test
    fun subscriptionsComeOnlyFromTheCatalogue() {
        ForTests.addProduct("gold", SUBS, "Gold")
        connect()
        var ids: List<String>? = null
        // "silver" is not in the catalogue, so only "gold" comes back. An empty id list goes to
        // the error callback with null.
        manager.queryAvailableSubscriptions(listOf("gold", "silver"), { ids = it.map { p -> p.productId } }, { fail() })
        assertEquals(listOf("gold"), ids)
        var noIds = false
        manager.queryAvailableSubscriptions(emptyList(), { fail() }, { noIds = it == null })
        assertTrue(noIds)
        var missing: List<ProductDetails>? = null
        val goldOnly = QueryProductDetailsParams.newBuilder().setProductList(listOf(
            QueryProductDetailsParams.Product.newBuilder().setProductId("gold").setProductType(SUBS).build())).build()
        // The query covers only "gold" but asks for "silver". The second callback gets the
        // products that were found instead of a match.
        manager.queryAvailableSubscription(goldOnly, "silver", { _, _, _ -> fail() }, { _, list -> missing = list })
        assertEquals(listOf("gold"), missing?.map { it.productId })
    }

    // Restore

    @Test
    fun restoreWithNoPurchasesReportsFalseAndNull() {
        connect()
        var restored: Any? = null
        // With no purchases the restore callback gets false and a null list.
        manager.checkPurchasesForRestore { ok, pairs -> restored = ok to pairs }
        assertEquals(false to null, restored)
    }

    @Test
    fun restoreAcknowledgesAddedPurchaseAndReportsPair() {
        ForTests.addProduct("gold", SUBS, "Gold")
        ForTests.addPurchase("gold", SUBS, "token-1")
        connect()
        var calls = 0
        var pairs: List<Pair<ProductDetails, Purchase>>? = null
        // The callback runs once with true and one product/purchase pair. By then the purchase is
        // already acknowledged, with no idle needed.
        manager.checkPurchasesForRestore { ok, p -> calls++; assertTrue(ok); pairs = p }
        val (details, purchase) = pairs!!.single()
        assertEquals("gold" to "token-1", details.productId to purchase.purchaseToken)
        assertEquals(1, calls)
        assertTrue(ForTests.purchase("token-1").isAcknowledged)
    }

    // Consume and acknowledge

    @Test
    fun queryPurchaseConsumesWithRestoreTrue() {
        ForTests.addPurchase("coins", SUBS, "token-2")
        connect()
        // The matching purchase is consumed and reported with restore true. ForTests then no
        // longer knows the token.
        manager.queryPurchase(QueryPurchasesParams.newBuilder().setProductType(SUBS).build(), "coins")
        val (result, restore) = seen.consumed()
        assertEquals(OK to "token-2", result.billingResult.responseCode to result.purchaseToken)
        assertTrue(restore)
        assertNull(ForTests.purchase("token-2"))
    }

    @Test
    fun consumeAndAcknowledgeOfUnknownTokenFail() {
        connect()
        val bought = PurchaseResult("none", "gold")
        // An unknown token gives a non-OK acknowledge result, and the same PurchaseResult is
        // handed back. Consuming it afterwards reports the restore flag exactly as passed, false.
        manager.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("none").build(), bought)
        assertNotEquals(OK, seen.acknowledged?.first?.responseCode)
        assertEquals(bought, seen.acknowledged?.second)
        manager.consumePurchase(ConsumeParams.newBuilder().setPurchaseToken("none").build(), false)
        val (result, restore) = seen.consumed()
        assertNotEquals(OK, result.billingResult.responseCode)
        assertFalse(restore)
    }

    private fun connect() {
        manager.startConnection({}, { fail("setup failed: ${it.responseCode}") })
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private class Seen : BillingClientManager.PurchaseUpdateListener {
        val updates = mutableListOf<Pair<BillingResult, List<Purchase>?>>()
        var acknowledged: Pair<BillingResult, PurchaseResult>? = null
        // Private, so tests read it only through consumed(), which waits on the latch first.
        private var consume: Pair<ConsumeResult, Boolean>? = null
        private val done = CountDownLatch(1)

        fun consumed(): Pair<ConsumeResult, Boolean> {
            assertTrue(done.await(5, SECONDS))
            return consume!!
        }

        override fun onPurchaseUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            updates += billingResult to purchases
        }

        override fun consumePurchaseResult(consumeResult: ConsumeResult, restore: Boolean) {
            consume = consumeResult to restore
            done.countDown()
        }

        override fun acknowledgePurchaseResult(billingResult: BillingResult, purchaseResult: PurchaseResult) {
            acknowledged = billingResult to purchaseResult
        }
    }
}
