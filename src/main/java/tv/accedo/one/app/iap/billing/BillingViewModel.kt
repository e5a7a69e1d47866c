/*
 * Runs the plans screen through one state LiveData. loadOffers and purchase both set state first,
 * then run withCheckedProfile, which builds a flow from helper objects: refetch the profile, retry
 * on failure, handle entitlement errors, and check for a subscription from another store before
 * running the next step. For offers, loadPackages fills packageList and currentSubscriptionSku
 * before reporting OFFERS_LOADED; for a purchase, PurchaseLauncher starts the store flow, and the
 * plugin calls back onPurchaseSuccess, which hands over to PurchaseSuccessHandler. The helpers
 * read and write the public fields (mutableState, errorReason, retryCounter), so those fields are
 * shared state across the purchase steps.
 */
package tv.accedo.one.app.iap.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.extensions.findEnabledIap
import app.iap.ui.StoreSkuResolver
import app.repository.BillingRepository
import app.repository.ConfigRepository
import app.repository.UserRepository
import app.userdata.BillingDataStore
import app.userdata.UserDataStore
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch
import logging.Logger
import tk.ElementFactory
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.ProfileComponent
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException

/**
 * Plans screen and purchase: checks the profile's entitlements, lists the store products of the
 * backend's plans as offers, and buys one through the IAP plugin; the helpers in this package are
 * its steps.
 */
class BillingViewModel(
    val configRepository: ConfigRepository,
    application: Application,
    private val iapPluginProvider: Provider<IapPlugin>,
    val userDataStore: UserDataStore,
    val userRepository: UserRepository,
    val billingRepository: BillingRepository,
    val billingDataStore: BillingDataStore,
    val analytics: OneAnalytics,
) : AndroidViewModel(application), IapPlugin.PurchaseListener {

    enum class State { OFFERS_LOADING, OFFERS_LOADED, OFFERS_LOADING_FAILED, UNKNOWN_EXISTING_SUBSCRIPTION, PURCHASING, PURCHASING_SUCCESS, PURCHASING_FAILED }

    /**
     * Public because the helper steps set it too; it is set through value, so writers must be on
     * the main thread.
     */
    val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    /**
     * Set through setErrorReason before a failure state, so the UI can read the cause when the
     * state arrives.
     */
    var errorReason: IapException? = null
        private set

    /**
     * Cleared and refilled by each loadPackages; holds one offer per purchasable plan the store
     * knows.
     */
    val packageList = ArrayList<IapPlugin.Offer>()
    var currentSubscriptionSku: String? = null
        private set

    /** Validation attempts of the current purchase (see PurchaseSuccessHandler). */
    var retryCounter = 0L

    val authStateLiveData = userDataStore.authStateFlow.asLiveData()

    val app: Application get() = getApplication()
    val userId: String get() = userDataStore.getUser().userId

    /**
     * The provider is consulted once here; loadPackages asks it again separately to check for a
     * missing plugin.
     */
    val iapPlugin: IapPlugin by lazy { iapPluginProvider.get() }

    fun setErrorReason(reason: IapException?) {
        errorReason = reason
    }

    /**
     * Any subscription already stored for the user counts as an update rather than a first
     * purchase.
     */
    fun isUpdatingSubscription() = userDataStore.subscriptions.isNotEmpty()

    /**
     * The reason follows the current phase: while PURCHASING it is the purchase variant, in any
     * other state the offers-loading variant.
     */
    fun toException(error: ProfileComponent.Metadata.Errors.EntitlementsError) = IapException(
        if (state.value == State.PURCHASING) IapException.Reason.PURCHASE_PROFILE_ENTITLEMENTS_UNAVAILABLE
        else IapException.Reason.OFFERS_LOADING_PROFILE_ENTITLEMENTS_UNAVAILABLE,
        "Profile entitlements unavailable (${error.status}): ${error.message}",
    )

    fun loadOffers(entitlementTags: List<String>?) {
        mutableState.value = State.OFFERS_LOADING
        // A null tag list is sent as empty.
        viewModelScope.launch { withCheckedProfile { loadPackages(entitlementTags.orEmpty()) } }
    }

    fun purchase(activity: Activity, skuDetails: IapPlugin.SkuDetails) {
        // State is set before launching, so the UI shows purchasing at once; anything thrown while
        // checking the profile or starting the store flow is logged and ends in PURCHASING_FAILED.
        mutableState.value = State.PURCHASING
        viewModelScope.launch {
            try {
                withCheckedProfile { PurchaseLauncher(this@BillingViewModel, iapPlugin, activity, skuDetails)() }
            } catch (e: Exception) {
                Logger.error(e, "Purchase of ${skuDetails.sku} could not be started.")
                mutableState.value = State.PURCHASING_FAILED
            }
        }
    }

    override fun onPurchaseSuccess(purchase: IapPlugin.OnePurchase, skuDetails: IapPlugin.SkuDetails) {
        // The plugin's callback only starts the handler on viewModelScope, so it stops if the
        // model is cleared.
        viewModelScope.launch { PurchaseSuccessHandler(purchase, this@BillingViewModel, skuDetails)() }
    }

    fun track(analytics: OneAnalytics, purchase: IapPlugin.OnePurchase, sku: IapPlugin.SkuDetails) {
        analytics.track(
            "action.purchase",
            DefaultBindingElement.plusElement(
                ElementFactory.create(
                    "purchase",
                    mapOf("id" to purchase.orderId, "sku" to sku.sku, "title" to sku.title, "price" to sku.price, "period" to sku.period),
                ),
            ),
        )
    }

    /**
     * Re-fetches the profile (five attempts), fails on entitlement errors, stops when the user
     * holds a subscription of another store, else runs [next].
     */
    private suspend fun withCheckedProfile(next: suspend CoroutineScope.() -> Unit) = coroutineScope {
        // retry(4) allows four re-collections after the first, five attempts in all, each gated by
        // EntitlementRetryDelay's answer; whatever still fails goes to EntitlementsFailureHandler,
        // and only a collected profile reaches ExistingSubscriptionChecker, which is given next
        // and this scope.
        flow(object : ProfileRefetchCollector {}(this@BillingViewModel))
            .retry(4) { object : EntitlementRetryDelay {}(it) }
            .catch(object : EntitlementsFailureHandler {}(this@BillingViewModel))
            .collect(object : ExistingSubscriptionChecker<ProfileComponent> {}(this@BillingViewModel, next, this))
    }

    /** Offers: the backend's purchasable plans granting the tags, as this store's products. */
    private suspend fun loadPackages(entitlementTags: List<String>) {
        val provider = configRepository.getS3ConfigOrDefault().findEnabledIap()?.key
        // Both a configured IAP provider key and a plugin instance are required before the backend
        // is asked.
        if (provider == null || iapPluginProvider.get() == null) {
            setErrorReason(IapException(IapException.Reason.OFFERS_LOADING_IAP_PLUGIN_UNAVAILABLE, "IAP plugin not initialized."))
            mutableState.value = State.OFFERS_LOADING_FAILED
            return
        }
        val catalog = billingRepository.getProducts(provider, entitlementTags)
        // A backend failure ends the load without setting errorReason.
        if (catalog !is NetworkResult.Success) {
            mutableState.value = State.OFFERS_LOADING_FAILED
            return
        }
        val productSkus = catalog.data.products.map { it.sku }
        // A plan counts only if its group, tier and plan are all purchasable and its store SKU is
        // in the backend's product list. For example, if plans resolve to SKUs a, b and c and the
        // products list only a and c, the result is [(group, a), (group, c)].
        val plans = catalog.data.packageDefinition.subscriptionGroups.filter { it.purchasable }.flatMap { group ->
            group.tiers.filter { it.purchasable }.flatMap { tier ->
                tier.plans.filter { it.purchasable }.mapNotNull { plan ->
                    StoreSkuResolver.getPlanSku(plan, app)?.takeIf { it in productSkus }?.let { group to it }
                }
            }
        }
        // Each SKU is requested from the store once, even when several groups share it.
        val skuDetails = SkuDetailsLoader(this, ArrayList(plans.map { it.second }.distinct()))()

        packageList.clear()
        // Offers keep plan order; a SKU the store returned no details for gives no offer, and a
        // SKU shared by two groups gives one offer per group.
        plans.forEach { (group, sku) ->
            skuDetails.firstOrNull { it.sku == sku }?.let { packageList.add(IapPlugin.Offer(group, it)) }
        }
        // Taken from the first stored subscription only, so the UI can mark the plan already held.
        currentSubscriptionSku = userDataStore.subscriptions.firstOrNull()?.let { StoreSkuResolver.getSubscriptionSku(it, app) }
        mutableState.value = State.OFFERS_LOADED
    }
}
