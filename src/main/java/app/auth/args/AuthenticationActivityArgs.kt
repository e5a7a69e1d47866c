/*
 * Carries the arguments an authentication screen starts with and converts them to and from a
 * Bundle. toBundle writes the three values under fixed keys and fromBundle reads those same keys
 * back, so both sides must keep the key names in step. Only authNavStart is required, and a
 * missing or null value throws; the other two come back null when their key is absent.
 */
package app.auth.args

import android.os.Bundle
import androidx.navigation.NavArgs

data class AuthenticationActivityArgs(
    val authNavStart: String,
    val itemId: String? = null,
    val entitlementTags: Array<String>? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("authNavStart", this.authNavStart)
        result.putString("itemId", this.itemId)
        result.putStringArray("entitlementTags", this.entitlementTags)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AuthenticationActivityArgs {
            // Set before any read so the bundle is unpacked with this class's loader.
            bundle.classLoader = AuthenticationActivityArgs::class.java.classLoader
            val authNavStart = if (bundle.containsKey("authNavStart")) {
                bundle.getString("authNavStart")
                    ?: throw IllegalArgumentException("Argument \"authNavStart\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"authNavStart\" is missing and does not have an android:defaultValue")
            }
            return AuthenticationActivityArgs(
                authNavStart = authNavStart,
                itemId = if (bundle.containsKey("itemId")) bundle.getString("itemId") else null,
                entitlementTags = if (bundle.containsKey("entitlementTags")) bundle.getStringArray("entitlementTags") else null
            )
        }
    }
}
