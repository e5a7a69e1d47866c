/*
 * Holds the optional item id and entitlement tags passed to the purchase screen by navigation, and
 * converts them to and from a Bundle under the keys "itemId" and "entitlementTags". Keys missing
 * from a bundle become null.
 */
package app.iap

import android.os.Bundle
import androidx.navigation.NavArgs

class IapFragmentArgs(
    val itemId: String? = null,
    val entitlementTags: Array<String>? = null
) : NavArgs {
    /**
     * Writes both keys even when the values are null, so fromBundle finds the keys present and
     * reads null back.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("itemId", this.itemId)
        result.putStringArray("entitlementTags", this.entitlementTags)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class !== other::class) return false

        other as IapFragmentArgs

        if (itemId != other.itemId) return false
        if (entitlementTags != other.entitlementTags) return false

        return true
    }

    override fun hashCode(): Int {
        var result = itemId?.hashCode() ?: 0
        // Uses the usual 31 multiplier, and the array contributes by its contents; for example,
        // null itemId and null tags give 0.
        result = 31 * result + (entitlementTags?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "IAPFragmentArgs(itemId=$itemId, entitlementTags=${entitlementTags.contentToString()})"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IapFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            bundle.classLoader = IapFragmentArgs::class.java.classLoader
            val __itemId : String?
            if (bundle.containsKey("itemId")) {
                __itemId = bundle.getString("itemId")
            } else {
                __itemId = null
            }
            val __entitlementTags : Array<String>?
            if (bundle.containsKey("entitlementTags")) {
                __entitlementTags = bundle.getStringArray("entitlementTags")
            } else {
                __entitlementTags = null
            }
            return IapFragmentArgs(__itemId, __entitlementTags)
        }
    }
}
