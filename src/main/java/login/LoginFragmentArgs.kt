/*
 * Carries the login screen's navigation arguments and converts them to and from a Bundle under the
 * keys comingFrom, itemId and entitlementTags. toBundle writes all three keys, and fromBundle
 * reads them back, using the constructor defaults for any key that is absent.
 */
package login

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoginFragmentArgs(
  val comingFrom: String = "",
  val itemId: String? = null,
  val entitlementTags: Array<String>? = null
) : NavArgs {
  /**
   * All three keys are written even when itemId or entitlementTags is null, so fromBundle on the
   * result finds each key and reads back the same null values.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("comingFrom", this.comingFrom)
    result.putString("itemId", this.itemId)
    result.putStringArray("entitlementTags", this.entitlementTags)
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    // The class check above guarantees that this cast succeeds.
    other as LoginFragmentArgs

    if (comingFrom != other.comingFrom) return false
    if (itemId != other.itemId) return false
    if (entitlementTags != other.entitlementTags) return false

    return true
  }

  override fun hashCode(): Int {
    var result = comingFrom.hashCode()
    result = 31 * result + (itemId?.hashCode() ?: 0)
    // The array is hashed by its contents, so two instances holding tag arrays with equal elements
    // get the same hash.
    result = 31 * result + (entitlementTags?.contentHashCode() ?: 0)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LoginFragmentArgs {
      // Sets this class's loader on the bundle before any value is read from it.
      bundle.classLoader = LoginFragmentArgs::class.java.classLoader
      val __comingFrom : String?
      if (bundle.containsKey("comingFrom")) {
        __comingFrom = bundle.getString("comingFrom")
        // comingFrom is non-null, so a present key holding null is rejected, while a missing key
        // falls back to the empty string.
        if (__comingFrom == null) {
          throw IllegalArgumentException("Argument \"comingFrom\" is marked as non-null but was passed a null value.")
        }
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
        __entitlementTags = bundle.getStringArray("entitlementTags")
      } else {
        __entitlementTags = null
      }
      return LoginFragmentArgs(__comingFrom, __itemId, __entitlementTags)
    }
  }
}
