/*
 * Talks to the purchase backend and the in-app purchase plugin to fetch product catalogs, restore
 * purchases, and validate then acknowledge store purchases. buildPurchaseJson turns each purchase
 * into provider-specific JSON, and both restorePurchases and validatePurchase send it with a
 * bearer token from AuthRepository. validateAndAcknowledge runs validatePurchase first, then
 * acknowledges through the plugin and clears the pending order id, refreshing the profile in every
 * case. validatePastPurchases passes it every unacknowledged purchase the plugin reports. The
 * plugin is created lazily once and shared by all methods.
 */
package app.repository

import android.app.Application
import app.api.NetworkException
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import app.api.PurchaseService
import app.api.getOrThrow
import app.debug.DebugFlags
import javax.inject.Provider
import app.extensions.emptyToNull
import logging.Logger
import app.userdata.BillingDataStore
import app.userdata.UserDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import tv.accedo.one.core.model.ProductCatalog
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException

/**
 * Failures surface in two ways. getProducts, restorePurchases and validatePurchase log them and
 * return a handled NetworkResult, while validateAndAcknowledge throws them to its caller.
 */
class BillingRepository(
    private val application: Application,
    private val iapService: PurchaseService,
    private val iapPluginProvider: Provider<IapPlugin>,
    private val billingDataStore: BillingDataStore,
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    private val userDataStore: UserDataStore,
    private val responseHandler: NetworkResponseHandler
) {

    /**
     * IAP plugin, loaded lazily from the provider on first use.
     */
    private val pluginLazy = lazy<IapPlugin?> { iapPluginProvider.get() }

    /**
     * Provides the IAP plugin used for reading and acknowledging purchases, or null if it is unavailable.
     */
    private fun getPlugin(): IapPlugin? {
        // Kotlin's default lazy is synchronized, so the provider is asked at most once even from
        // parallel coroutines. If get() throws, the value stays uninitialized and the next call
        // asks again.
        return pluginLazy.value
    }

    /**
     * Gets the product catalog for a specific payment provider.
     * @param purchaseProvider Provider to get the products for.
     * @param entitlementsToBuy Entitlements the products should grant.
     * @return A [NetworkResult] holding the [ProductCatalog] of the provider.
     */
    suspend fun getProducts(purchaseProvider: String, entitlementsToBuy: List<String>): NetworkResult<ProductCatalog> {
        return try {
            // The access token is fetched on each call rather than stored in this repository.
            val response = iapService.getProducts(
                purchaseProvider = purchaseProvider,
                token = "Bearer ${authRepository.getAccessToken()}",
                packageName = application.packageName,
                entitlements = entitlementsToBuy.emptyToNull()
            )
            responseHandler.success(response)
        } catch (exception: Exception) {
            // Any exception, including one raised while reading the token, is logged and converted
            // by the handler instead of being thrown to the caller.
            Logger.exception(exception)
            responseHandler.handleException(exception)
        }
    }

    /**
     * Builds the appropriate purchase Json object from the [IapPlugin.OnePurchase] and its payment provider.
     * @param purchase the purchase to build the Json object from.
     * @param provider the payment provider of the purchase ("google" or "amazon").
     * @return A [JsonObject] of the purchase, empty for any other provider.
     */
    private fun buildPurchaseJson(purchase: IapPlugin.OnePurchase, provider: String): JsonObject {
        // Any provider string other than exactly google or amazon, including a differently cased
        // one, yields an empty object, and that empty object is still sent as a request body.
        return when (provider) {
            "google" ->
                buildJsonObject {
                    // This when has no else branch, so it must cover every OneSkuType value;
                    // adding a new sku type stops compilation until it is mapped here.
                    val purchaseType = when (purchase.skuType) {
                        IapPlugin.OneSkuType.SUBSCRIPTION -> "subscription"
                        IapPlugin.OneSkuType.IN_APP_PURCHASE -> "product"
                    }
                    put("purchaseType", purchaseType)
                    // The receipt string is parsed into a nested JSON object rather than sent as a
                    // string. A receipt that is not valid JSON throws here, and the caller's catch
                    // turns that into an error result. For example, a subscription yields
                    // purchaseType subscription plus the parsed receipt object.
                    put(
                        "receipt",
                        Json.decodeFromString<JsonObject>(
                            purchase.receipt
                        )
                    )
                }
            "amazon" -> {
                buildJsonObject {
                    put("amazonUserId", purchase.userId)
                    // For Amazon the order id is sent under the key receiptId, next to the store
                    // user id.
                    put("receiptId", purchase.orderId)
                }
            }
            else -> buildJsonObject {  }
        }
    }

    /**
     * Restores past purchases.
     */
    suspend fun restorePurchases(purchases: List<IapPlugin.OnePurchase>): NetworkResult<Any> {
        try {
            // Each purchase is converted using its own provider, so one array can hold entries of
            // different providers.
            val purchaseList = purchases
                .map { onePurchase: IapPlugin.OnePurchase ->
                    buildPurchaseJson(onePurchase, onePurchase.provider)
                }
            // The body has the shape of an object with a purchases array, holding one element per
            // input purchase in input order.
            val requestBody = buildJsonObject {
                val purchasesArray = buildJsonArray {
                    purchaseList.forEach { add(it) }
                }
                put("purchases", purchasesArray)
            }.toString().toRequestBody("application/json".toMediaType())

            // The endpoint provider comes from the last purchase only. An empty list makes last()
            // throw NoSuchElementException, which the catch below returns as an error result.
            iapService.restorePurchases(
                purchases.last().provider,
                "Bearer ${authRepository.getAccessToken()}",
                requestBody
            )
            // The service response is not inspected; once the call returns, the method reports
            // success with true.
            return responseHandler.success(true)
        } catch (exception: Exception) {
            Logger.exception(exception)
            return responseHandler.handleException(exception)
        }
    }

    /**
     * Runs on the IO dispatcher. When blockIapCoreValidation is set, backend validation is skipped
     * but acknowledgement still happens. The pending order id is removed only after
     * acknowledgePurchase returns, so a failure before that leaves it pending. If no plugin is
     * available, acknowledgement is skipped but the id is still removed.
     */
    suspend fun validateAndAcknowledge(purchase: IapPlugin.OnePurchase) {
        withContext(Dispatchers.IO) {
            val orderId: String = purchase.orderId
            try {
                if (DebugFlags.blockIapCoreValidation) {
                    Logger.info("Skip CORE purchase validation for orderId: $orderId due to DebugSettings")
                } else {
                    Logger.info("processPurchases: Validating purchase with orderId: $orderId")

                    validatePurchase(purchase).getOrThrow()
                    Logger.info("validatePurchase: Purchase with orderId: $orderId successfully validated.")
                }

                Logger.info("processPurchases: Acknowledging purchase with orderId: $orderId")
                getPlugin()?.acknowledgePurchase(purchase)
                billingDataStore.removePendingOrderId(userDataStore.getUser().userId, orderId)
                Logger.info("validatePurchase: Purchase with orderId: $orderId successfully acknowledged. Removing orderId as pending for user.")
            } catch (exception: NetworkException) {
                // A NetworkException from anywhere in the block is replaced by an IapException
                // that carries the orderId; the original exception is not attached to it.
                Logger.warn("validatePurchase: Purchase with orderId: $orderId was NOT validated in A1.")
                throw IapException(
                    IapException.Reason.PURCHASE_VALIDATION_FAILED,
                    "Purchase with orderId: $orderId was NOT validated in A1.",
                    orderId
                )
            } catch (exception: IapException) {
                // Plugin failures are rethrown unchanged after logging. Any other exception type
                // propagates without either warning line.
                Logger.warn("validatePurchase: Purchase with orderId: $orderId was NOT acknowledged in Store.")
                throw exception
            } finally {
                // Refresh the user's profile whether or not validation succeeded
                userRepository.getProfile()
            }
        }
    }

    /**
     * A pass that runs without user interaction: its exceptions are logged rather than thrown.
     */
    suspend fun validatePastPurchases() {
        try {
            Logger.info("Validating past purchases.")

            // A missing plugin is thrown as an IapException only so that it reaches the outer
            // catch, which logs it and ends the pass.
            val plugin = getPlugin()
                ?: throw IapException(
                    IapException.Reason.OFFERS_LOADING_IAP_PLUGIN_UNAVAILABLE,
                    "IAP plugin not initialized, ignoring past purchase validation."
                )

            val pastPurchases = withContext(Dispatchers.IO) { plugin.getPurchases() }

            if (pastPurchases.isEmpty()) {
                Logger.info("No available purchases to validate.")
                return
            }

            // Already acknowledged purchases are skipped. For example, with three past purchases
            // of which one is unacknowledged, only that one is validated.
            val unacknowledgedPurchases = pastPurchases
                .filter { !it.isAcknowledged }

            // Try to validate any purchase not acknowledged yet.
            unacknowledgedPurchases.forEach { unacknowledgedPurchase ->
                try {
                    Logger.info("Found unacknowledged purchase with orderId ${unacknowledgedPurchase.orderId}. Trying to validate.")
                    // Each purchase has its own try, so one failed validation does not stop the
                    // rest. Purchases are processed one after another, not in parallel.
                    validateAndAcknowledge(unacknowledgedPurchase)
                } catch (t: Exception) {
                    Logger.error(
                        t, "Failed to validate past purchase with orderId " +
                                "${unacknowledgedPurchase.orderId}, OnePurchase = $unacknowledgedPurchase."
                    )
                }
            }
        } catch (e: Exception) {
            // Log and swallow on "silent" mode
            Logger.error(e, "Failed to get past purchases for silent validation.")
        }
    }

    /**
     * Validate the purchase with A1.
     * @param purchase The purchase to validate.
     * @return A [NetworkResult] holding [Unit] when the purchase was validated.
     */
    suspend fun validatePurchase(purchase: IapPlugin.OnePurchase): NetworkResult<Any> {
        return try {
            // The same JSON that restore builds is sent here as a single object, not wrapped in a
            // purchases array.
            val requestBody = buildPurchaseJson(purchase, purchase.provider).toString()
                .toRequestBody("application/json".toMediaType())
            iapService.validatePurchase(
                purchaseProvider = purchase.provider,
                token = "Bearer ${authRepository.getAccessToken()}",
                body = requestBody
            )
            // As in restore, success means only that the service call returned without throwing.
            return responseHandler.success(Unit)
        } catch (exception: Exception) {
            Logger.exception(exception)
            responseHandler.handleException(exception)
        }
    }
}
