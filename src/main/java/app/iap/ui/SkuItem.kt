/*
 * A row that wraps one IapPlugin.SkuDetails, which the adapter reads to fill its card text.
 */
package app.iap.ui

import tv.accedo.one.core.plugins.interfaces.IapPlugin

class SkuItem(private val oneSkuDetails: IapPlugin.SkuDetails) : ProductItem() {

    fun getSkuDetails(): IapPlugin.SkuDetails {
        return oneSkuDetails
    }
}
