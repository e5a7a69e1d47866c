/*
 * Wraps the signed-in user's server calls and mirrors their results into local state. Each network
 * method gets an access token from authRepository, sends it to userService as a "Bearer" header,
 * stores what comes back in userDataStore and wraps the outcome with responseHandler. Any
 * exception is caught and turned into a handleException result instead of propagating. getProfile
 * also publishes a "user" binding element whose subscription entries come from
 * resolveSubscriptionList, which joins the user's entitlements with SKU details and purchases from
 * the IAP plugin. saveUserPreferences calls getProfile afterwards, so a saved change also
 * refreshes the profile and subscription data.
 */
package app.repository

import android.app.Application
import app.api.AuthStore
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import tk.ElementFactory
import javax.inject.Provider
import app.extensions.BindingLookups
import app.extensions.ViewUtils
import app.extensions.getPeriodLocalizationKey
import app.extensions.getSubscriptionEndMillis
import app.extensions.listToJsonString
import app.extensions.mapToJsonString
import logging.Logger
import parser.PageResponseParser
import app.userdata.UserDataStore
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.Entitlements
import tv.accedo.one.core.model.ProfileComponent
import tv.accedo.one.core.model.Subscription
import tv.accedo.one.core.model.content.CompactResponse
import tv.accedo.one.core.model.personalisation.MultiSelectComponent
import tv.accedo.one.core.plugins.interfaces.IapPlugin

/**
 * The IAP plugin is held as a Provider and only obtained inside resolveSubscriptionList, and only
 * once the user is known to have subscriptions.
 */
class UserRepository(
    private val application: Application,
    private val userService: AuthStore,
    private val userDataStore: UserDataStore,
    private val authRepository: AuthRepository,
    private val responseHandler: NetworkResponseHandler,
    private val iapPlugin: Provider<IapPlugin>,
) {

    /**
     * The server call runs first, so if it throws, addLocalFavorite is skipped and the local list
     * keeps only ids the server accepted without an exception.
     */
    suspend fun addFavorite(id: String, type: String): NetworkResult<Boolean> {
        return try {
            val token = authRepository.getAccessToken()
            val body: JsonObject = buildJsonObject {
                put("id", id)
                put("type", type)
            }

            userService.addFavorite("Bearer $token", body)
            addLocalFavorite(id)

            responseHandler.success(true)
        } catch (e: Exception) {
            Logger.error(e)
            // Runs only on the failure path, after the error is logged and before the error result
            // is built.
            DefaultBindingElement.updateLiveData()
            responseHandler.handleException(e)
        }
    }

    /**
     * Builds a new list rather than mutating the stored one and appends at the end; an id already
     * present causes no write, so adding "a" to ["b"] twice still gives ["b", "a"]. It does not
     * contact the server.
     */
    suspend fun addLocalFavorite(id: String) {
        val userFavouriteIds = userDataStore.user.favoriteItemIds
        if (!userFavouriteIds.contains(id)) {
            val userFavouriteIdsNew = arrayListOf<String>()
            userFavouriteIdsNew.addAll(userFavouriteIds)
            userFavouriteIdsNew.add(id)
            userDataStore.setFavoriteItemIds(userFavouriteIdsNew)
        }
    }

    /**
     * Unlike the other network methods here, the exception is not logged before it is converted.
     */
    suspend fun deleteUser(): NetworkResult<Boolean> {
        return try {
            val token = authRepository.getAccessToken()

            userService.deleteUser("Bearer $token")
            responseHandler.success(true)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    /**
     * The reset below runs only after getProfile has returned, so a failed request leaves the
     * previously published user entries untouched.
     */
    suspend fun getProfile(): NetworkResult<ProfileComponent> {
        return try {
            val token = authRepository.getAccessToken()

            val response = userService.getProfile("Bearer $token")

            // Reset the user's subscription entries before they are resolved
            DefaultBindingElement.addElement(
                ElementFactory.create(
                    "user",
                    mapOf(
                        "subscription" to null,
                        "subscriptions" to null,
                        "entitlements" to null,
                    ),
                ),
            )

            // A missing email is stored as an empty string.
            userDataStore.setProfile(response.userId, response.profile.email.orEmpty(), response.profile)
            userDataStore.setEntitlements(response.entitlements)

            val resolvedSubscriptions = resolveSubscriptionList(response.entitlements)
            val platformPurchaseMethod = ViewUtils.getPurchaseMethod(application)
            // Picks the first resolved map bought through this device's store; for
            // [{purchaseMethod: "X"}, {purchaseMethod: P}] with platform P it is the second map,
            // and it is null when resolving returned null.
            val activeSubscription = resolvedSubscriptions?.firstOrNull {
                it["purchaseMethod"] == platformPurchaseMethod
            }
            // A null or empty resolved list is published as a one-element list holding null, so a
            // failed resolution gives subscriptions = [null] rather than an empty list.
            val allSubscriptions = resolvedSubscriptions?.ifEmpty { null } ?: listOf(null)

            DefaultBindingElement.addElement(
                ElementFactory.create(
                    "user",
                    mapOf(
                        "authentication" to response.authentication,
                        "userId" to response.userId,
                        "subscription" to activeSubscription,
                        "subscriptions" to allSubscriptions,
                    ),
                ),
            )

            // Read back from the binding store only to feed the debug log below.
            val resolvedUser = with(BindingLookups) { DefaultBindingElement.getUser() }

            Logger.debug(
                "getProfile() -> GlobalContext.user as the results in ${resolvedUser.size} items:\n${resolvedUser.mapToJsonString()}",
            )

            responseHandler.success(response)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    /**
     * Downloads the whole profile on each call but returns only its preferences, and writes
     * nothing to userDataStore.
     */
    suspend fun getUserPreferences(): NetworkResult<Map<String, Any?>> {
        return try {
            val token = authRepository.getAccessToken()
            val result = userService.getProfile("Bearer $token").profile.preferences

            responseHandler.success(result)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    /**
     * Takes the first entry in the "display" array whose "variant" is "multi_select". A missing
     * "display" key takes the no-component branch, while an entry that is not a JSON object throws
     * and reaches the catch below.
     */
    suspend fun getUserPreferencesComponent(): NetworkResult<MultiSelectComponent> {
        return try {
            val token = authRepository.getAccessToken()
            val result = userService.getUserPreferencesComponent("Bearer $token")
            val multiSelectComponent = result["display"]?.jsonArray?.firstOrNull {
                it.jsonObject["variant"]?.jsonPrimitive?.contentOrNull == "multi_select"
            }

            if (multiSelectComponent != null) {
                val json = PageResponseParser.json
                // Accessing the serializers module prepares it before decoding
                json.serializersModule

                val component = json.decodeFromJsonElement(MultiSelectComponent.serializer(), multiSelectComponent)
                responseHandler.success(component)
            } else {
                Logger.warn("No multi_select component found in the response: $result")
                // The exception is built and handed over, not thrown, so the catch below does not
                // log it a second time.
                responseHandler.handleException(Exception("No multi_select component found in the response."))
            }
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    /**
     * Replaces the stored favourites with the server's ids in server order; an empty server list
     * clears them locally.
     */
    suspend fun refreshFavorites(): NetworkResult<CompactResponse> {
        return try {
            val token = authRepository.getAccessToken()
            val result = userService.getFavorites("Bearer $token")
            val objectIds = result.data.map { it.objectId }

            userDataStore.setFavoriteItemIds(objectIds)

            responseHandler.success(result)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    suspend fun refreshPlaybackProgress(): NetworkResult<CompactResponse> {
        return try {
            val token = authRepository.getAccessToken()
            val result = userService.getPlaybackProgresses("Bearer $token")
            // create Map associating objectId and progress
            val watchedProgressMap = result.data.associate { it.objectId to it.watched.progress }
            userDataStore.setPlaybackProgresses(watchedProgressMap)
            responseHandler.success(result)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    /**
     * Mirrors addFavorite: the local list changes only if the server call does not throw, and a
     * failure triggers updateLiveData.
     */
    suspend fun removeFavorite(id: String, type: String): NetworkResult<Boolean> {
        return try {
            val token = authRepository.getAccessToken()
            val body: JsonObject = buildJsonObject {
                put("id", id)
                put("type", type)
            }

            userService.removeFavorite("Bearer $token", body)
            removeLocalFavorite(id)

            responseHandler.success(true)
        } catch (e: Exception) {
            Logger.error(e)
            DefaultBindingElement.updateLiveData()
            responseHandler.handleException(e)
        }
    }

    /**
     * Drops every copy of the id and always writes the list back, even when the id was not
     * present, unlike addLocalFavorite.
     */
    suspend fun removeLocalFavorite(id: String) {
        val userFavouriteIds = userDataStore.user.favoriteItemIds
        val userFavouriteIdsNew = arrayListOf<String>()
        userFavouriteIds.forEach {
            if (it != id) {
                userFavouriteIdsNew.add(it)
            }
        }
        userDataStore.setFavoriteItemIds(userFavouriteIdsNew)
    }

    /**
     * Resolves the user's subscriptions into maps exposed to the UI.
     * Subscriptions bought through the platform store that have matching SKU details and a purchase
     * expose the store details ("sku", "name", "cost", "productType", "subscriptionPeriod",
     * "isAcknowledged", "isAutoRenewing", "purchaseTime", "renewalDate"); the others expose "id".
     * All of them carry "label" and "purchaseMethod", plus "purchaseMethodTranslationKey" when set.
     * Returns null when the user has no subscription or resolving fails.
     */
    suspend fun resolveSubscriptionList(entitlements: Entitlements): List<Map<String, Any?>>? {
        return try {
            // Returning here means the IAP plugin is never requested for users without
            // subscriptions.
            if (entitlements.subscriptions.isEmpty()) {
                Logger.debug("resolveSubscriptionList() -> User does not have any subscription, ignoring subscription list resolving.")
                return null
            }

            // A missing plugin throws, and the catch at the end turns that into a null result even
            // though the user has subscriptions.
            val plugin = iapPlugin.get()
                ?: throw IapPlugin.IapException(
                    IapPlugin.IapException.Reason.USER_REPOSITORY_IAP_PLUGIN_UNAVAILABLE,
                    "IAP plugin not initialized, ignoring get latest purchase.",
                )

            val platformPurchaseMethod = ViewUtils.getPurchaseMethod(application)
            // Only subscriptions bought through this device's store feed the SKU lookup, and
            // mapNotNull drops any that have no product id.
            val allSubscriptions = entitlements.subscriptions.filter {
                it.purchaseMethod == platformPurchaseMethod
            }
            val skuList: List<String> = allSubscriptions.mapNotNull { subscription ->
                with(Subscription) { subscription.getProductId(application) }
            }
            Logger.info("resolveSubscriptionList() -> Platform SKU list to resolve SKU details which are owned by the user: $skuList")

            // This runs even for an empty SKU list; only the purchase fetch below is skipped in
            // that case.
            val skuDetails = plugin.getSkuDetails(skuList)
            Logger.info("resolveSubscriptionList() -> Resolved SkusDetails list which are owned by the user: $skuDetails")

            val purchaseList = if (skuList.isEmpty()) {
                Logger.debug("resolveSubscriptionList() -> Empty platform SKU list, skipping to fetch last purchases.")
                listOf()
            } else plugin.getLatestPurchases()
            Logger.info("resolveSubscriptionList() -> User purchases by the platform store ($platformPurchaseMethod): $purchaseList")

            // This wider list keeps every purchase method except "UNKNOWN". For methods [P, OTHER,
            // UNKNOWN] on platform P, only P contributes SKUs, but two maps are exposed.
            val completeSubscriptionList = entitlements.subscriptions.filter {
                it.purchaseMethod != "UNKNOWN"
            }

            val exposedSubscriptions = completeSubscriptionList.map {
                val productId = with(Subscription) { it.getProductId(application) }
                // SKU details are matched by exact product id, while a purchase matches when its
                // skus list contains that id.
                val subscriptionSkuDetails = skuDetails.firstOrNull { sku ->
                    sku.sku == productId
                }
                val purchase = purchaseList.firstOrNull { purchase ->
                    purchase.skus.contains(productId)
                }
                val exposeMap: MutableMap<String, Any?> = when {
                    // All three conditions must hold. A platform subscription with SKU details but
                    // no matching purchase falls through to the short "id" map.
                    it.purchaseMethod == platformPurchaseMethod && subscriptionSkuDetails != null && purchase != null -> {
                        Logger.info("resolveSubscriptionList() -> Supported purchase method: ${it.purchaseMethod}, expose details for sku: $productId")
                        // div(1000) on the millisecond values is integer division, so 90500 ms
                        // becomes 90 s with the remainder dropped.
                        mutableMapOf(
                            "sku" to subscriptionSkuDetails.sku,
                            "name" to subscriptionSkuDetails.name,
                            "cost" to subscriptionSkuDetails.cost,
                            "productType" to subscriptionSkuDetails.productType,
                            "subscriptionPeriod" to subscriptionSkuDetails.getPeriodLocalizationKey(),
                            "isAcknowledged" to purchase.isAcknowledged,
                            "isAutoRenewing" to purchase.isAutoRenewing,
                            // millisecond timestamps are exposed in seconds
                            "purchaseTime" to purchase.purchaseTimeMillis.div(1000),
                            "renewalDate" to purchase.getSubscriptionEndMillis(subscriptionSkuDetails).div(1000),
                            "label" to it.label,
                            "purchaseMethod" to it.purchaseMethod,
                        )
                    }

                    else -> {
                        Logger.info(
                            """
                            |resolveSubscriptionList() -> Unsupported purchase method: ${it.purchaseMethod}
                            |      sku: $productId
                            |      skuDetails: $subscriptionSkuDetails
                            |      purchase $purchase
                            |      purchaseMethodTranslationKey: ${it.purchaseMethodTranslationKey}
                        """.trimMargin(),
                        )
                        // Used for subscriptions bought through other stores and for platform ones
                        // whose SKU details or purchase could not be found.
                        mutableMapOf(
                            "id" to it.id,
                            "label" to it.label,
                            "purchaseMethod" to it.purchaseMethod,
                        )
                    }
                }
                // expose the translation key of the purchase method when the subscription has one
                if (it.purchaseMethodTranslationKey != null) {
                    // Added after the branch, so both kinds of map can carry it.
                    exposeMap["purchaseMethodTranslationKey"] = it.purchaseMethodTranslationKey
                }
                exposeMap
            }

            Logger.info("resolveSubscriptionList() -> Exposed subscriptions: ${exposedSubscriptions.listToJsonString()}")

            exposedSubscriptions
        } catch (e: Exception) {
            Logger.error(e)
            // null leaves the user's subscription entries unset
            null
        }
    }

    /**
     * Only updates local state; no request is made.
     */
    suspend fun dismissPreferencesPrompt() = userDataStore.dismissPreferencesPrompt()

    /**
     * Each preference list becomes a JSON array under its key, so {"genres": ["a", "b"]} is sent
     * as {"genres": ["a", "b"]}. The prompt is dismissed only after the save returns without
     * throwing.
     */
    suspend fun saveUserPreferences(data: HashMap<String, List<String>>): NetworkResult<Boolean> {
        return try {
            val body = buildJsonObject {
                data.forEach { (key, value) ->
                    put(key, buildJsonArray { value.forEach { add(it) } })
                }
            }

            val token = authRepository.getAccessToken()
            userService.saveUserPreferences("Bearer $token", body)
            userDataStore.dismissPreferencesPrompt()

            // The result is ignored: getProfile catches its own errors, so a failed refresh still
            // lets this method report success.
            getProfile()

            responseHandler.success(true)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }
}
