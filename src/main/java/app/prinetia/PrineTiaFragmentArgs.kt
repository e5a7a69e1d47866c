/*
 * Carries a screen's navigation arguments in a Bundle. toBundle writes all three properties under
 * their own names, and fromBundle reads them back, using the constructor defaults for missing
 * keys.
 */
package app.prinetia

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavArgs

data class PrineTiaFragmentArgs(
    val comingFrom: String = "",
    val itemId: String? = null,
    val entitlementTags: Array<String>? = null
) : NavArgs {

    /**
     * @suppress
     */
    @SuppressLint("RestrictedApi")
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("comingFrom", this.comingFrom)
        __result.putString("itemId", this.itemId)
        // A null array is stored as null and reads back as null.
        __result.putStringArray("entitlementTags", this.entitlementTags)
        return __result
    }

    companion object {

        /**
         * @suppress
         */
        @SuppressLint("RestrictedApi")
        @JvmStatic
        fun fromBundle(bundle: Bundle): PrineTiaFragmentArgs {
            bundle.classLoader = PrineTiaFragmentArgs::class.java.classLoader

            val __comingFrom : String
            // A missing key gives "". Since comingFrom is non-null, a present key holding null or
            // a non-String throws.
            if (bundle.containsKey("comingFrom")) {
                __comingFrom = bundle.getString("comingFrom") ?:
                        throw IllegalArgumentException("Argument \"comingFrom\" is marked as non-null but was passed a null value.")
            } else {
                __comingFrom = ""
            }

            val __itemId : String?
            if (bundle.containsKey("itemId")) {
                __itemId = bundle.getString("itemId")
            } else {
                __itemId = null
            }

            val __entitlementTags : Array<String>?
            if (bundle.containsKey("entitlementTags")) {
                // getStringArray returns null for a value that is not a String array, so a wrong
                // type becomes null rather than an error.
                __entitlementTags = bundle.getStringArray("entitlementTags")
            } else {
                __entitlementTags = null
            }

            return PrineTiaFragmentArgs(__comingFrom, __itemId, __entitlementTags)
        }

    }

}
