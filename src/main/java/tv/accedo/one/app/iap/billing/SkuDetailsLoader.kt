/*
 * Fetches details for the given SKUs from the model's IAP plugin.
 */
package tv.accedo.one.app.iap.billing

class SkuDetailsLoader(private val model: BillingViewModel, private val skus: ArrayList<String>) {
    suspend operator fun invoke() = model.iapPlugin.getSkuDetails(skus.toList())
}
