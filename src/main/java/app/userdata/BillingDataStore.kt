/*
 * Keeps a set of pending order IDs for each user in a private preferences file keyed by user ID.
 * Adding and removing read the current set, change a copy and write it back, and a set that ends
 * up empty deletes the key.
 */
package app.userdata

import android.app.Application
import android.content.Context
import androidx.core.content.edit

class BillingDataStore(application: Application) {

    private val prefs =
        application.getSharedPreferences(application.packageName + ":orderIdsByUser", Context.MODE_PRIVATE)

    fun savePendingOrder(userId: String, orderId: String) {
        // The set is copied because the one returned by getStringSet must not be changed in place.
        val orders = getPendingOrderIds(userId).toMutableSet()

        orders.add(orderId)
        saveOrderIds(userId, orders)
    }

    fun getPendingOrderIds(userId: String): Set<String> = prefs.getStringSet(userId, emptySet()).orEmpty()

    fun clear(userId: String) {
        prefs.edit {
            remove(userId)
        }
    }

    fun removePendingOrderId(userId: String, orderId: String) {
        val orders = getPendingOrderIds(userId).toMutableSet()

        orders.remove(orderId)
        saveOrderIds(userId, orders)
    }

    fun saveOrderIds(userId: String, set: Set<String>) {
        prefs.edit {
            if (set.isEmpty()) {
                remove(userId)
            } else {
                putStringSet(
                    userId,
                    set
                )
            }
        }
    }
}
