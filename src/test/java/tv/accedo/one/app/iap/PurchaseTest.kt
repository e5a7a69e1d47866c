/*
 * Exercises in-app purchase flows against the backend graph with StoreIapPlugin, whose purchases
 * stay unpaid until markPaid is called. Before each test, setUp clears the store, loads the
 * config, creates the plugin from the config's enabled IAP entry and logs a user in. The graph
 * reads the plugin through a lambda, so reassigning the field, even to null, reaches it. Tests
 * drive BillingViewModel, IAPValidationService and RestorePurchaseViewModel, and poll their states
 * with await while idling the main looper. Entitlements are read back after refreshing the
 * profile.
 */
package tv.accedo.one.app.iap

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.extensions.findEnabledIap
import app.player.PluginLoader
import app.repository.BackendGraph
import app.userdata.BillingDataStore
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import store.StoreIapPlugin
import tv.accedo.one.app.iap.billing.BillingViewModel
import tv.accedo.one.app.iap.restore.RestorePurchaseViewModel
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.plugins.interfaces.IapPlugin

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class], instrumentedPackages = ["com.google.android.gms.common"])
class PurchaseTest {
    /**
     * Nullable and mutable because the graph, the view models and the service all read it lazily
     * through providers.
     */
    private var plugin: IapPlugin? = null
    private val graph = BackendGraph { plugin }
    private val preferences = PreferencesDataStore(graph.app)
    private val pluginLoader = PluginLoader(
        graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository, preferences, Provider { System.currentTimeMillis() },
    )
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() = runBlocking {
        // The store keeps its purchases in shared state reached through its companion, such as
        // markPaid. It is cleared here so each test starts with no purchases.
        StoreIapPlugin.clear()
        graph.configRepository.getJob()?.join()
        graph.configRepository.refreshConfig()
        // The app's own loader creates the store plugin named by the string resource iap_google.
        plugin = pluginLoader.createIapPlugin(graph.configRepository.getS3ConfigOrDefault().findEnabledIap()!!)
        graph.authRepository.login(mapOf("email" to JsonPrimitive("alice@example.com"), "password" to JsonPrimitive("farm-alice-1")))
        Unit
    }

    @After
    fun tearDown() = graph.stop()

    /**
     * Polls for up to 20 seconds, and idles the main looper each round so posted state updates
     * run. It returns the first non-null value. On timeout, check throws an IllegalStateException
     * with the message "Timed out".
     */
    private fun <T : Any> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(20)
        }
    }

    private fun billingViewModel() = BillingViewModel(
        graph.configRepository, graph.app, Provider { plugin }, graph.userDataStore, graph.userRepository, graph.billingRepository,
        BillingDataStore(graph.app), OneAnalytics(preferences, pluginLoader, graph.configRepository),
    )

    /**
     * Fetches the profile only so the user data store is refreshed. The profile result is then
     * discarded and the granted tags are read from the store.
     */
    private fun entitlementTags() = runBlocking { graph.userRepository.getProfile() }
        .let { graph.userDataStore.user.entitlements.grantedEntitlementTags }

    /** Buys the first plan; the store answers unpaid, so validation fails and nothing is granted. */
    private fun buyUnpaid(model: BillingViewModel): IapPlugin.OnePurchase {
        // Asking for the premium offers should list exactly the monthly and yearly plans.
        model.loadOffers(listOf("premium"))
        await { model.state.value?.takeIf { it == BillingViewModel.State.OFFERS_LOADED } }
        assertEquals(listOf("premium_monthly", "premium_yearly"), model.packageList.map { it.skuDetails.sku })

        // Buys the first plan, monthly. The store reports it unpaid, so validation fails, nothing
        // is granted and the store holds exactly one purchase, which single enforces.
        model.purchase(activity, model.packageList.first().skuDetails)
        await { model.state.value?.takeIf { it == BillingViewModel.State.PURCHASING_FAILED } }
        assertEquals(IapPlugin.IapException.Reason.PURCHASE_VALIDATION_FAILED, model.errorReason?.reason)
        assertEquals(emptyList<String>(), entitlementTags())
        return runBlocking { plugin!!.getPurchases() }.single()
    }

    @Test
    fun plansAreListedAndAnUnpaidPurchaseLeavesTheUserUnentitled() {
        val purchase = buyUnpaid(billingViewModel())
        assertEquals(listOf("premium_monthly"), purchase.skus)
        // The failed validation leaves the order id in the pending set for the logged-in user's
        // id.
        assertTrue(purchase.orderId in BillingDataStore(graph.app).getPendingOrderIds("u-alice"))
    }

    @Test
    fun aPurchasePaidByTheTestIsValidatedInTheBackgroundAndEntitles() {
        val purchase = buyUnpaid(billingViewModel())
        // Paying after the failed attempt leaves the pending order for the validation service to
        // pick up.
        StoreIapPlugin.markPaid(purchase.orderId)

        var broadcast = false
        // Registered before the service starts, so the success broadcast cannot be sent before
        // anyone listens. The flag is set on the main looper, which await idles.
        LocalBroadcastManager.getInstance(graph.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcast = true
            }
        }, IntentFilter(BROADCAST_VALIDATION_SUCCESSFUL))
        // The service is created by Robolectric, and its fields are set by hand before
        // onStartCommand starts validation. iapPlugin is a Lazy that reads the current plugin.
        Robolectric.buildService(IAPValidationService::class.java, Intent()).create().get().apply {
            billingDataStore = BillingDataStore(graph.app)
            userDataStore = graph.userDataStore
            billingRepository = graph.billingRepository
            userRepository = graph.userRepository
            configRepository = graph.configRepository
            iapPlugin = dagger.Lazy { plugin }
            onStartCommand(Intent(graph.app, IAPValidationService::class.java), 0, 1)
        }

        await { broadcast.takeIf { it } }
        // A successful validation grants the entitlement, records the subscription with the
        // store's purchase method, acknowledges the purchase and empties the pending set.
        assertEquals(listOf("premium"), entitlementTags())
        assertEquals("IAP_GOOGLE", graph.userDataStore.subscriptions.single().purchaseMethod)
        assertTrue(runBlocking { plugin!!.getPurchases() }.single().isAcknowledged)
        assertEquals(emptySet<String>(), BillingDataStore(graph.app).getPendingOrderIds("u-alice"))
    }

    @Test
    fun aSubscriptionOfThisStoreIsUpdatedAndOneOfAnotherStoreBlocksTheOffers() {
        // Switches to a user the backend already has on premium_monthly. Passing null to
        // loadOffers loads offers without a tag filter.
        runBlocking { graph.authRepository.login(mapOf("email" to JsonPrimitive("bob@example.com"), "password" to JsonPrimitive("farm-bob-1"))) }
        val model = billingViewModel()
        model.loadOffers(null)
        await { model.state.value?.takeIf { it == BillingViewModel.State.OFFERS_LOADED } }
        // Loading offers for a user who already holds this store's subscription puts the model
        // into updating that subscription.
        assertTrue(model.isUpdatingSubscription())
        assertEquals("premium_monthly", model.currentSubscriptionSku)

        // On an Amazon device the Google subscription belongs to another store.
        shadowOf(graph.app.packageManager).setSystemFeature("amazon.hardware.fire_tv", true)
        // With the device feature set just above, the same subscription counts as another store's,
        // so loading fails with the unknown-existing-subscription state.
        model.loadOffers(null)
        await { model.state.value?.takeIf { it == BillingViewModel.State.UNKNOWN_EXISTING_SUBSCRIPTION } }
        assertEquals(IapPlugin.IapException.Reason.OFFERS_LOADING_UNKNOWN_EXISTING_SUBSCRIPTION, model.errorReason?.reason)
    }

    @Test
    fun restoreFindsNothingThenRefusesUnpaidThenRestoresAPaidPurchase() {
        // Builds a fresh model on each call so no state carries over. It waits for the first state
        // that is not LOADING.
        fun restore(): RestorePurchaseViewModel.State {
            val model = RestorePurchaseViewModel(graph.app, Provider { plugin }, graph.billingRepository, graph.userRepository)
            model.loadPurchases()
            return await { model.state.value?.takeIf { it != RestorePurchaseViewModel.State.LOADING } }
        }
        // The store holds no purchases yet, so nothing is found.
        assertEquals(RestorePurchaseViewModel.State.NO_PURCHASES_FOUND_ERROR, restore())

        val offer = runBlocking { plugin!!.getSkuDetails(listOf("premium_yearly")) }.single()
        var bought: IapPlugin.OnePurchase? = null
        // Buying through the plugin directly skips the view model's validation. The purchase stays
        // unpaid, so restoring it fails with an API error and grants nothing.
        plugin!!.launchPurchase(activity, object : IapPlugin.PurchaseListener {
            override fun onPurchaseSuccess(purchase: IapPlugin.OnePurchase, skuDetails: IapPlugin.SkuDetails) {
                bought = purchase
            }
        }, offer, null)
        val purchase = await { bought }
        assertEquals(RestorePurchaseViewModel.State.API_ERROR, restore())
        assertEquals(emptyList<String>(), entitlementTags())

        // Once paid, the same purchase restores and grants premium.
        StoreIapPlugin.markPaid(purchase.orderId)
        assertEquals(RestorePurchaseViewModel.State.SUCCESS, restore())
        assertEquals(listOf("premium"), entitlementTags())

        // With no plugin, the provider yields null and restoring fails at fetching purchases.
        plugin = null
        assertEquals(RestorePurchaseViewModel.State.PURCHASE_FETCHING_ERROR, restore())
    }
}
