/*
 * Holds the navigation arguments for the more-items screen and converts them to and from a Bundle.
 * title is required. When their keys are missing, internalId, applyPadding and requestFirstFocus
 * fall back to the empty string, true and false.
 */
package moreitems

import android.os.Bundle
import androidx.navigation.NavArgs

data class MoreItemsFragmentArgs(
  val title: String,
  val internalId: String = "",
  val applyPadding: Boolean = true,
  val requestFirstFocus: Boolean = false
) : NavArgs {
  /**
   * All four keys are written, so fromBundle on the result never falls back on a default.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("title", this.title)
    result.putString("internalId", this.internalId)
    result.putBoolean("applyPadding", this.applyPadding)
    result.putBoolean("requestFirstFocus", this.requestFirstFocus)
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as MoreItemsFragmentArgs

    if (title != other.title) return false
    if (internalId != other.internalId) return false
    if (applyPadding != other.applyPadding) return false
    if (requestFirstFocus != other.requestFirstFocus) return false

    return true
  }

  override fun hashCode(): Int {
    var result = title.hashCode()
    result = 31 * result + internalId.hashCode()
    // Booleans contribute 1 or 0, and each step multiplies the running result by 31, folding all
    // four fields into one hash.
    result = 31 * result + (if (applyPadding) 1 else 0)
    result = 31 * result + (if (requestFirstFocus) 1 else 0)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MoreItemsFragmentArgs {
      bundle.classLoader = MoreItemsFragmentArgs::class.java.classLoader
      // title has no default, so a missing key and a key holding null both throw
      // IllegalArgumentException.
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __internalId : String?
      if (bundle.containsKey("internalId")) {
        __internalId = bundle.getString("internalId")
        // A stored null is rejected, while an absent key takes the empty-string default.
        if (__internalId == null) {
          throw IllegalArgumentException("Argument \"internalId\" is marked as non-null but was passed a null value.")
        }
      } else {
        __internalId = ""
      }
      val __applyPadding : Boolean
      if (bundle.containsKey("applyPadding")) {
        // getBoolean is called only when the key exists, so an absent key yields the declared
        // default true rather than getBoolean's own fallback of false.
        __applyPadding = bundle.getBoolean("applyPadding")
      } else {
        __applyPadding = true
      }
      val __requestFirstFocus : Boolean
      // Here the declared default, false, matches getBoolean's own fallback.
      if (bundle.containsKey("requestFirstFocus")) {
        __requestFirstFocus = bundle.getBoolean("requestFirstFocus")
      } else {
        __requestFirstFocus = false
      }
      return MoreItemsFragmentArgs(__title, __internalId, __applyPadding, __requestFirstFocus)
    }
  }
}
