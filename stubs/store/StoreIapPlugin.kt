// Stand-in for the app store's billing behind the app's IapPlugin (a billing service is not rebuilt):
// products come from stubs/store/products.json (system property `store.products` points elsewhere),
// every purchase is answered unpaid, and only a test's own call to markPaid() marks one paid.
package store

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import tv.accedo.one.core.plugins.interfaces.IapPlugin

class StoreIapPlugin(private val application: Application) : IapPlugin {

    companion object {
        @JvmField
        val FACTORY = object : IapPlugin.Factory {
            override fun create(application: Application): IapPlugin = StoreIapPlugin(application)
        }

        private const val STORE_USER = "store-user"
        private const val PAID = 0
        private const val PENDING = 4

        /** The store's purchases of this device's store account, kept while the process lives. */
        private val purchases = mutableListOf<StorePurchase>()

        /** Marks the purchase paid: only tests call this, nothing in the app or the stand-in does. */
        @JvmStatic
        fun markPaid(orderId: String) = synchronized(purchases) {
            purchases.first { it.orderId == orderId }.state = PAID
        }

        /** Forgets every purchase. */
        @JvmStatic
        fun clear() = synchronized(purchases) { purchases.clear() }
    }

    private class StorePurchase(val orderId: String, val token: String, val sku: String, val time: Long) {
        var state = PENDING
        var acknowledged = false
        var autoRenewing = true
    }

    private val products: List<IapPlugin.SkuDetails> by lazy {
        val file = File(System.getProperty("store.products") ?: "stubs/store/products.json")
        (Json.parseToJsonElement(file.readText()) as JsonArray).map {
            val p = it.jsonObject.mapValues { (_, v) -> v.jsonPrimitive.content }
            IapPlugin.SkuDetails(
                id = p.getValue("sku"), sku = p.getValue("sku"), title = p.getValue("title"), name = p.getValue("name"),
                description = p.getValue("description"), price = p.getValue("price"), cost = p.getValue("cost"),
                productType = if (p["type"] == "subscription") IapPlugin.OneSkuType.SUBSCRIPTION else IapPlugin.OneSkuType.IN_APP_PURCHASE,
                period = p["period"] ?: "",
            )
        }
    }

    private fun StorePurchase.toOnePurchase(): IapPlugin.OnePurchase {
        val product = products.first { it.sku == sku }
        val receipt = buildJsonObject {
            put("orderId", orderId)
            put("packageName", application.packageName)
            put("productId", sku)
            put("purchaseTime", time)
            put("purchaseState", state)
            put("purchaseToken", token)
            put("acknowledged", acknowledged)
            put("autoRenewing", autoRenewing)
        }
        return IapPlugin.OnePurchase(orderId, acknowledged, receipt.toString(), product.productType, STORE_USER, "google",
            listOf(sku), autoRenewing, time)
    }

    override suspend fun getPurchases(): List<IapPlugin.OnePurchase> = synchronized(purchases) { purchases.map { it.toOnePurchase() } }

    override suspend fun getLatestPurchases(): List<IapPlugin.OnePurchase> =
        getPurchases().groupBy { it.skus.first() }.map { (_, list) -> list.maxBy { it.purchaseTimeMillis } }

    override suspend fun acknowledgePurchase(purchase: IapPlugin.OnePurchase) = synchronized(purchases) {
        val stored = purchases.first { it.orderId == purchase.orderId }
        check(stored.state == PAID) { "Purchase ${purchase.orderId} is not paid and cannot be acknowledged." }
        stored.acknowledged = true
    }

    override suspend fun getSkuDetails(skus: List<String>): List<IapPlugin.SkuDetails> = products.filter { it.sku in skus }

    /** Records the purchase unpaid and answers the listener on the main thread, as a store's flow does. */
    override fun launchPurchase(
        activity: Activity,
        listener: IapPlugin.PurchaseListener,
        skuDetails: IapPlugin.SkuDetails,
        existingPurchaseToken: String?,
    ) {
        require(products.any { it.sku == skuDetails.sku }) { "Unknown product ${skuDetails.sku}" }
        val purchase = synchronized(purchases) {
            // A replaced subscription stops renewing.
            purchases.filter { it.token == existingPurchaseToken || it.sku == existingPurchaseToken }.forEach { it.autoRenewing = false }
            StorePurchase("GPA.${UUID.randomUUID()}", UUID.randomUUID().toString(), skuDetails.sku, System.currentTimeMillis())
                .also { purchases.add(it) }.toOnePurchase()
        }
        Handler(Looper.getMainLooper()).post { listener.onPurchaseSuccess(purchase, skuDetails) }
    }
}
