package app.iap.ui

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.extensions.isAmazonDevice
import tv.accedo.one.core.model.PackageDefinition
import tv.accedo.one.core.model.Subscription

/**
 * Resolves subscription and plan SKUs based on platform and service availability.
 */
object StoreSkuResolver {

    /**
     * Resolves the plan SKU based on the platform and service availability.
     */
    fun getPlanSku(
        planItem: PackageDefinition.SubscriptionGroup.TierItem.PlanItem,
        context: Context
    ): String? = planItem.resolvePlanSku(context)

    /**
     * Resolves the subscription SKU based on the platform and service availability.
     */
    fun getSubscriptionSku(subscription: Subscription, context: Context): String? =
        subscription.resolveSubscriptionSku(context)

    /**
     * Checks if Google Play Services are available.
     */
    fun isGooglePlayAvailable(context: Context): Boolean =
        context.isGoogleServicesAvailable()

    /**
     * The Amazon check comes first, so an Amazon device that also has Google services still uses
     * the Amazon term SKU.
     */
    private fun PackageDefinition.SubscriptionGroup.TierItem.PlanItem.resolvePlanSku(
        context: Context
    ): String? = when {
        context.isAmazonDevice() -> amazon.termSku

        context.isGoogleServicesAvailable() -> google.productIdentifier

        else -> null
    }

    /**
     * The order is the reverse of resolvePlanSku: Google services win over an Amazon device here.
     * Returns null when neither applies or the matching details are missing.
     */
    private fun Subscription.resolveSubscriptionSku(context: Context): String? = when {
        context.isGoogleServicesAvailable() -> googleDetails?.productId

        context.isAmazonDevice() -> amazonDetails?.productId

        else -> null
    }

    /**
     * Checks if Google Play Services are available in the current context.
     */
    private fun Context.isGoogleServicesAvailable(): Boolean =
        GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
}
