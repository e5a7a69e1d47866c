/*
 * Extension helpers that turn content, config, consent and purchase models into binding contexts,
 * Android constants, style resources and an analytics JSON payload, and that page, filter and
 * expand "more" menu items. Several helpers read shared global state from DefaultBindingElement,
 * such as bound variables, template evaluation, translation and resolved values, so their results
 * depend on what was bound before the call. The paging pair takeItems and shouldLoadMore use the
 * same arithmetic to cap a feed at maxItems. Subscription expansion rewrites each template's paths
 * and condition subjects once per user subscription, using the string and condition rewriters
 * further down.
 */
package app.extensions

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
import android.content.Context
import android.net.Uri
import app.consent.GdprConsent
import app.extensions.BindingLookups.getDeviceModel
import app.extensions.BindingLookups.getDeviceName
import app.extensions.BindingLookups.getOsVersion
import app.extensions.BindingLookups.getScreenHeight
import app.extensions.BindingLookups.getScreenWidth
import consent.ConsentPreferences
import consent.getPurposeName
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import tk.DictionaryElement
import tk.ElementFactory
import tk.ConditionEvaluator
import tk.KeyPathException
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.config.General
import tv.accedo.one.core.model.config.MoreItem
import tv.accedo.one.core.model.config.Theme
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.PaginatedResponse
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.model.content.VideoStream
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.VideoAds
import logging.Logger
import app.plugins.PlaybackPositionMapper
import styles.TextStyleRes
import java.util.Calendar

// Destinations that are left out of the more items when accounts are enabled and the user is not logged in.
val restrictedDestinations = listOf(
    "WATCH_HISTORY",
    "FAVORITES"
)


fun PaginatedResponse.takeItems(maxItems: Int): List<ContentItem> {
    // Page is 1-based, so beginIndex is the zero-based position of this page's first item: page 3
    // with pageSize 10 gives 20, and with 10 items endIndex is 30.
    val beginIndex = (pageInfo.page - 1) * pageInfo.pageSize
    val endIndex = beginIndex + data.size

    val shouldTakeNumOfItemsFromLastPage = endIndex >= maxItems

    return if (shouldTakeNumOfItemsFromLastPage) {
        // With maxItems 25 in the example above, only 25 - 20 = 5 items are kept from this page.
        data.take(maxItems - beginIndex)
    } else {
        data
    }
}

fun General.ScreenOrientation.Orientation.toAndroidOrientation(): Int {
    // The USER_ variants let the device rotate within the chosen orientation while still honouring
    // the user's rotation lock.
    return when (this) {
        General.ScreenOrientation.Orientation.PORTRAIT -> SCREEN_ORIENTATION_USER_PORTRAIT
        General.ScreenOrientation.Orientation.LANDSCAPE -> SCREEN_ORIENTATION_USER_LANDSCAPE
        General.ScreenOrientation.Orientation.UNSPECIFIED -> SCREEN_ORIENTATION_UNSPECIFIED
    }
}

fun ConsentManagementPlugin.ConsentState.toConsentAttributes(): DictionaryElement {
    // The state is nested under user.consent, the same path buildAnalyticsPayload reads back. Only
    // type is turned into a string; the other values are passed on as they are.
    return ElementFactory.create(
        "user", mapOf<String, Any>(
            "consent" to mapOf(
                "type" to type.toString(),
                "ccpa" to ccpa,
                "gdpr" to gdpr,
                "extras" to extras,
                "optOut" to optOut,
            )
        )
    )
}

fun PaginatedResponse.buildBindingContext(feed: String): BindingContext {
    val bindingFeed = ElementFactory.create(
        "feed", mapOf(
            "info" to feed, "collection" to collection, "pageInfo" to mapOf(
                "pageSize" to pageInfo.pageSize, "total" to pageInfo.total
            )
        )
    )

    // A search feed also gets a searchResults element. For "/search?q=news" the search text is
    // "news"; without a q parameter it is null.
    val bindingSearchResults = if (feed.contains("/search")) {
        ElementFactory.create(
            "searchResults", mapOf(
                "count" to pageInfo.total, "searchQuery" to mapOf(
                    "text" to Uri.parse(feed).getQueryParameter("q")
                )
            )
        )
    } else null

    val bindingCount = ElementFactory.create("count", pageInfo.total)

    // For a feed that is not a search, bindingSearchResults is null when passed here.
    return ElementFactory.createContext(bindingFeed, bindingSearchResults, bindingCount)
}

/**
 * Converts the IconType enum to its string suffix representation.
 */

fun TextClass.getTextStyleRes(): Int {
    // The when covers each TextClass entry, so every text class resolves to a text style resource.
    return when (this) {
        TextClass.TITLE -> TextStyleRes.title
        TextClass.TITLE_1 -> TextStyleRes.title1
        TextClass.TITLE_2 -> TextStyleRes.title2
        TextClass.TITLE_3 -> TextStyleRes.title3
        TextClass.HEADLINE -> TextStyleRes.headline
        TextClass.SUBTITLE -> TextStyleRes.subtitle
        TextClass.BODY -> TextStyleRes.body
        TextClass.CALLOUT -> TextStyleRes.callout
        TextClass.FOOTNOTE -> TextStyleRes.footnote
        TextClass.CAPTION_1 -> TextStyleRes.caption1
        TextClass.CAPTION_2 -> TextStyleRes.caption2
    }
}


fun List<VideoAds>?.getAdjustedTimestamp(timestampMs: Long): Long {
    // Only the first ads plugin that also implements PlaybackPositionMapper maps the position. A
    // null list or one with no mapper returns timestampMs unchanged.
    return (this?.firstOrNull { it is PlaybackPositionMapper } as? PlaybackPositionMapper)?.mapPosition(
        timestampMs
    ) ?: timestampMs
}

/**
 * Replaces the subscription item templates with one set of items per user subscription,
 * inserted at the position of the first template.
 */
fun List<MoreItem>.expandSubscriptionItems(): List<MoreItem> {
    // Templates are recognised only by subType "subscriptions"; every other item keeps its
    // relative order.
    val subscriptionItems = this.filter { item -> item.subType == "subscriptions" }
    val moreItems = this.filter { item -> item.subType != "subscriptions" }.toMutableList()

    val subscriptionNodes = mutableListOf<MoreItem>()
    // With no templates the receiver is returned as it is.
    val firstSubscriptionItem = subscriptionItems.firstOrNull() ?: return this
    // All items before the first template are non-templates, so this index is also where the
    // generated items belong in moreItems.
    val subscriptionStartIndex = this.indexOf(firstSubscriptionItem)

    val subscriptionsKeyPath = if ("user.subscriptions".contains("{{")) {
        DefaultBindingElement.evaluate("user.subscriptions")
    } else {
        "user.subscriptions"
    }
    // A missing value, or one that is not a list, yields an empty list. In that case the templates
    // are dropped and nothing is inserted.
    val userSubscriptions =
        DefaultBindingElement.variables.getValueByKeyPath(subscriptionsKeyPath.split(".")) as? List<Map<String, String>>
            ?: emptyList()

    Logger.debug(
        """
        |Generating multiple subscription panels out from:
        |   Found subscription more item templates: ${subscriptionItems.joinToString(",\n")}
        |   User subscriptions: ${userSubscriptions.joinToString("\n")}
        |   Insert them at more item start index: $subscriptionStartIndex
    """.trimMargin()
    )

    // The outer loop runs over subscriptions, so nodes are grouped per subscription: templates A
    // and B with two subscriptions give A0, B0, A1, B1.
    userSubscriptions.forEachIndexed { i, _ ->
        subscriptionItems.forEachIndexed { _, moreItem ->
            val title = moreItem.title.replaceSubscriptionPath(i).replaceKeyPlaceholder(i)

            subscriptionNodes += moreItem.copy(
                title = title,
                text = moreItem.text?.replaceSubscriptionPath(i)?.replaceKeyPlaceholder(i),
                visibility = moreItem.visibility?.resolveConditionIndex(i)
            )
        }
    }

    Logger.debug("Resolved subscription items: $subscriptionNodes")
    // For [X, T, Y] with template T and two subscriptions, the result is [X, T0, T1, Y].
    moreItems.addAll(subscriptionStartIndex, subscriptionNodes)
    return moreItems
}

fun List<MoreItem>.filterMoreItems(
    bindingContext: BindingContext,
    isAccountsEnabled: Boolean,
    isLoggedIn: Boolean
): List<MoreItem> {
    // Authenticate actions are dropped when accounts are disabled.
    return this
        .filterNot { !isAccountsEnabled && it.action is OneActionAuthenticate }
        .filterNot {
            // Only internal navigation actions have a destination to check; other items pass this
            // filter.
            val action = (it.action as? OneActionNavigateInternal)
            val destination = action?.parameters?.destination

            isAccountsEnabled && !isLoggedIn && restrictedDestinations.contains(destination)
        }
        .filterNot { it.visibility?.let { visibility -> !with(ConditionEvaluator) { visibility.evaluate(bindingContext) } } == true }
}

fun List<MoreItem>.findMoreItemById(internalId: String): MoreItem? {
    // Depth-first: an item is checked before its children, and a whole subtree before the next
    // sibling. The first match wins.
    for (item in this) {
        if (item.internalId == internalId) return item
        item.items.findMoreItemById(internalId)?.let { return it }
    }

    return null
}

fun List<MoreItem>.forEachMoreItem(action: (item: MoreItem) -> Unit) {
    // Visits the tree in the same order as findMoreItemById, each parent before its children.
    forEach {
        action.invoke(it)
        it.items.forEachMoreItem(action)
    }
}

/**
 * Selects the stream with the lowest resolution among the unencrypted or Widevine protected streams
 * whose stream or container type is one of [types].
 */
fun PlaybackDescriptor.PlaybackInfo.selectLowestResolutionStream(
    types: List<Enum<*>> = listOf(
        VideoStream.StreamType.HLS, VideoStream.StreamType.DASH
    )
): VideoStream? {
    // A stream qualifies if it has no DRM or any Widevine DRM, and if either its stream or its
    // container type is listed. Ties in resolution order return the first stream; no match returns
    // null.
    return videoStreams
        .filter { videoStream ->
            (videoStream.drms.isEmpty() || videoStream.drms.any { drm -> drm.type == "WIDEVINE" })
        }
        .filter { it.streamType in types || it.containerType in types }
        .minByOrNull { stream -> stream.resolution.order }
}





fun List<Map<String, String>>?.getParentalGuidanceIcon(): Pair<String, String>? {
    val key = if ("app.parentalGuidanceSystem".contains("{{")) {
        DefaultBindingElement.evaluate("app.parentalGuidanceSystem")
    } else {
        "app.parentalGuidanceSystem"
    }
    // The lookup runs before the list is checked, so it throws when the region is missing or not a
    // String, even for a null or empty list.
    val region = DefaultBindingElement.variables.getValueByKeyPath(key.split(".")) as? String
        ?: throw KeyPathException("KeyPath lookup for path 'app.parentalGuidanceSystem' has failed.")
    return if (this.isNullOrEmpty()) {
        null
    } else if (this.size == 1 || region == "") {
        toParentalRating(this.first())
    } else {
        // With no entry of the region's type, null goes to toParentalRating, which returns null.
        val pgResult = this.firstOrNull { p: Map<String, String> -> p["type"] == region }
        toParentalRating(pgResult)
    }
}

fun toParentalRating(pgIcon: Map<String, String>?): Pair<String, String>? {
    return if (pgIcon != null) {
        try {
            // {type: "MPAA", value: "PG-13"} becomes "mpaa_pg_13", and "R+" becomes "r" plus
            // "plus". A missing key becomes the text "null" via toString.
            val parentalGuidanceId = pgIcon["type"].toString().lowercase()
                .plus("_" + pgIcon["value"].toString().lowercase()).replace("+", "plus")
                .replace("-", "_")
            // Returns the prefixed identifier together with the raw value, for example
            // "rating_mpaa_pg_13" and "PG-13".
            Pair("rating_$parentalGuidanceId", pgIcon["value"].toString())
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
}

/**
 * Lets callers treat an empty list the same as an absent one.
 */
fun <T> List<T>?.emptyToNull(): List<T>? = if (isNullOrEmpty()) null else this

fun IapPlugin.OnePurchase.getSubscriptionEndMillis(skuDetails: IapPlugin.SkuDetails): Long {
    val calendar = Calendar.getInstance()

    // The end date starts from the purchase time and moves forward by the ISO-8601 period. An
    // unknown period returns the purchase time itself.
    calendar.timeInMillis = purchaseTimeMillis

    when (skuDetails.period) {
        "P1W" -> calendar.add(Calendar.DAY_OF_MONTH, 7)
        "P1M" -> calendar.add(Calendar.MONTH, 1)
        "P2M" -> calendar.add(Calendar.MONTH, 2)
        "P3M" -> calendar.add(Calendar.MONTH, 3)
        "P6M" -> calendar.add(Calendar.MONTH, 6)
        "P1Y" -> calendar.add(Calendar.YEAR, 1)
        "P2W" -> calendar.add(Calendar.DAY_OF_MONTH, 14)
    }

    return calendar.timeInMillis
}

fun IapPlugin.SkuDetails.getPeriodLocalizationKey(): String {
    // The period is split into a translation key and a count for plural handling: "P3M" gives
    // "iap.month" with 3. Any other period, such as "P2Y", returns an empty string.
    val (localizationKey, quantity) = when (period) {
        "P1W" -> "iap.week" to 1
        "P1M" -> "iap.month" to 1
        "P1Y" -> "iap.year" to 1
        "P2W" -> "iap.week" to 2
        "P2M" -> "iap.month" to 2
        "P3M" -> "iap.month" to 3
        "P6M" -> "iap.month" to 6
        else -> return ""
    }

    return DefaultBindingElement.translate(
        key = localizationKey, count = quantity
    )
}

fun String.replaceKeyPlaceholder(index: Int): String {
    // Both placeholders become the index: "items[key].name" with 2 becomes "items[2].name".
    return this
        .replace("[key]", "[$index]")
        .replace("[index]", "[$index]")
}

/**
 * Replaces the `user.subscription.` prefix with `user.subscriptions[index].`, so the path
 * points at the user subscription with the given index.
 */
fun String.replaceSubscriptionPath(index: Int): String {
    // "user.subscription.name" with index 1 becomes "user.subscriptions[1].name"; every occurrence
    // is replaced.
    return this
        .replace(
            oldValue = "user.subscription.",
            newValue = "user.subscriptions[$index]."
        )
}

fun Condition.resolveConditionIndex(index: Int): Condition {
    // A leaf condition gets both rewrites. A compound condition rewrites only the subscription
    // path in its own subject, and its leaf children get both rewrites through the recursion.
    return if (conditions == null) {
        copy(
            subject = subject?.replaceSubscriptionPath(index)?.replaceKeyPlaceholder(index)
        )
    } else {
        copy(
            subject = subject?.replaceSubscriptionPath(index),
            conditions = conditions.map { it.resolveConditionIndex(index) }
        )
    }
}

fun ItemSearchParams.hasSeasonOrEpisode(): Boolean {
    // Zero or negative values count as not set.
    return season > 0 || episode > 0
}

fun List<VideoAds>?.isAnyAdsBeingPlayed(): Boolean {
    // A null list counts as no ads playing.
    return this?.any { it.isAdsBeingPlayed } ?: return false
}

fun <T> List<T>.sliceSafely(fromIndex: Int, toIndex: Int): List<T> {
    // Both bounds are clamped to 0..size: with size 5, (3, 10) gives subList(3, 5). fromIndex must
    // still not exceed toIndex after clamping, as subList requires. The result is a view of this
    // list.
    return this.subList(
        fromIndex.coerceAtMost(this.size).coerceAtLeast(0),
        toIndex.coerceAtMost(this.size).coerceAtLeast(0)
    )
}

fun List<VideoAds>?.isAnyOverlayShowing(): Boolean {
    return this?.any { it.isOverlayShowing } ?: return false
}

fun PaginatedResponse.shouldLoadMore(maxItems: Int): Boolean {
    // Same begin index as takeItems. For page 2, pageSize 10, 10 items and maxItems 25, 20 < 25,
    // so the result is hasMore.
    val beginIndex = (pageInfo.page - 1) * pageInfo.pageSize

    val oneTimeTotalExceedsMax = beginIndex + data.size >= maxItems

    return if (oneTimeTotalExceedsMax) {
        false
    } else {
        pageInfo.hasMore
    }
}

/**
 * @param now the current time in milliseconds the expiry is compared against.
 */
fun DownloadDescriptor.isDownloadExpired(now: Long): Boolean {
    // A blank expiresAt means the download never expires. Otherwise it expires once the timestamp
    // is at or before now.
    return !validity.expiresAt.isBlank() && validity.expiresAtTimestamp <= now
}

/**
 * Builds the payload section by section: id, hardware, display, os, attributes and legal. Each
 * value is read when the call is made.
 */
fun Context.buildAnalyticsPayload(): JsonObject = buildJsonObject {
    put(
        "id",
        getDeviceUuid()
    )
    putJsonObject("hardware") {
        put(
            "manufacturer",
            getDeviceBrand()
        )
        // "model" comes from getDeviceName and "version" from getDeviceModel.
        put(
            "model",
            DefaultBindingElement.getDeviceName()
        )
        put(
            "version",
            DefaultBindingElement.getDeviceModel()
        )
    }
    putJsonObject("display") {
        val w = DefaultBindingElement.getScreenWidth()
        val h = DefaultBindingElement.getScreenHeight()
        put("width", w)
        put("height", h)

    }
    putJsonObject("os") {
        put(
            "name",
            "ANDROID"
        )
        put(
            "version",
            DefaultBindingElement.getOsVersion()
        )
    }
    putJsonObject("attributes") {
        val mParticleId = DefaultBindingElement.evaluate("{{analytics.mParticle.userId}}")
        // An empty evaluated template leaves the attribute out.
        if (mParticleId.isNotEmpty()) put("mparticle/id", mParticleId)
    }
    putJsonObject("legal") {
        // These read the consent stored under user.consent, as toConsentAttributes lays it out.
        val privacyManagementType = DefaultBindingElement.resolveValue<String>("user.consent.type")
        val gdprConsent = DefaultBindingElement.resolveValue<GdprConsent>("user.consent.gdpr")

        val consentPrefs = ConsentPreferences(this@buildAnalyticsPayload)
        val tcfConsentString = consentPrefs.tcString
        // A blank TCF string leaves out the tcfv2 key.
        if (tcfConsentString.isNotBlank()) {
            put("tcfv2", tcfConsentString)
        }

        // Custom vendors are written only when the consent type is GDPR and a GDPR consent object
        // is bound.
        if (privacyManagementType == ConsentManagementPlugin.ConsentType.GDPR.toString()) {
            if (gdprConsent != null) {
                putJsonArray("customVendors") {
                    gdprConsent.customVendorConsents.forEach { customVendorConsent ->
                        add(buildJsonObject {
                            // A blank id falls back to the vendor id
                            put("id", customVendorConsent.id.takeIf { it.isNotBlank() } ?: customVendorConsent.vendorId)
                            if (customVendorConsent.allowed) {
                                putJsonObject("gdpr") {
                                    putJsonObject("consents") {
                                        // Each purpose is written under its purpose name. Purposes
                                        // without a known name are skipped.
                                        customVendorConsent.purposes.forEach { purpose ->
                                            GdprConsent.PurposeInfo.getPurposeName(purpose.key)?.let { name ->
                                                put(name, purpose.value)
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A vendor that is not allowed gets an explicit JSON null for gdpr
                                // rather than a missing key.
                                put("gdpr", null as String?)
                            }
                        })
                    }
                }
            }
        }
    }
}
