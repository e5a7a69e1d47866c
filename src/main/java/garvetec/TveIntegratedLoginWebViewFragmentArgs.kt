/*
 * Holds the provider id passed to the web-view login destination and moves it in and out of a
 * Bundle keyed "providerId"; two instances are equal exactly when their ids are equal.
 */
package garvetec

import android.os.Bundle
import androidx.navigation.NavArgs

class TveIntegratedLoginWebViewFragmentArgs(
  val providerId: String
) : NavArgs {
  /**
   * The key written here must match the one fromBundle checks, or restoring the arguments will
   * fail.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("providerId", this.providerId)
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TveIntegratedLoginWebViewFragmentArgs) return false
    if (providerId != other.providerId) return false
    return true
  }

  override fun hashCode(): Int {
    return providerId.hashCode()
  }

  override fun toString(): String {
    return "TveIntegratedLoginWebViewFragmentArgs(" +
        "providerId=$providerId" +
        ")"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TveIntegratedLoginWebViewFragmentArgs {
      // The bundle's class loader is set to this class's loader first.
      bundle.classLoader = TveIntegratedLoginWebViewFragmentArgs::class.java.classLoader
      val __providerId : String?
      if (bundle.containsKey("providerId")) {
        __providerId = bundle.getString("providerId")
        // A key present but mapped to null is rejected here, while an absent key fails in the else
        // branch; either way an IllegalArgumentException is thrown.
        if (__providerId == null) {
          throw IllegalArgumentException("Argument \"providerId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"providerId\" is missing and does not have an android:defaultValue")
      }
      return TveIntegratedLoginWebViewFragmentArgs(__providerId)
    }
  }
}
