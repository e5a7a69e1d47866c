/*
 * Holds one required UserAssetsType navigation argument under the key "type" and converts it to
 * and from a Bundle. toBundle picks putParcelable or putSerializable depending on which interface
 * the type's class implements, and fromBundle reads the value back, requiring the key to be
 * present and non-null. Equality, hash code and string form depend only on type.
 */
package app.userassets.args

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import tv.accedo.one.app.user.UserAssetsType

class UserAssetsFragmentArgs(
  public val type: UserAssetsType,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // The check looks at the declared class, so every call takes the same branch. A Kotlin enum
    // implements Serializable through java.lang.Enum, so it takes the second branch unless it is
    // also Parcelable.
    if (Parcelable::class.java.isAssignableFrom(UserAssetsType::class.java)) {
      result.putParcelable("type", this.type as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(UserAssetsType::class.java)) {
      result.putSerializable("type", this.type as Serializable)
    } else {
      throw UnsupportedOperationException(UserAssetsType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is UserAssetsFragmentArgs) {
      return false
    }
    return type == other.type
  }

  override fun hashCode(): Int = type.hashCode()

  override fun toString(): String = "UserAssetsFragmentArgs(type=" + type + ")"

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): UserAssetsFragmentArgs {
      // Setting the class loader lets get() unmarshal Parcelable or Serializable classes from the
      // app's own loader.
      bundle.setClassLoader(UserAssetsFragmentArgs::class.java.classLoader)
      val __type : UserAssetsType?
      if (bundle.containsKey("type")) {
        if (Parcelable::class.java.isAssignableFrom(UserAssetsType::class.java) ||
            Serializable::class.java.isAssignableFrom(UserAssetsType::class.java)) {
          // get() returns whatever was stored. If a value of another type sits under "type", this
          // cast throws ClassCastException.
          __type = bundle.get("type") as UserAssetsType?
        } else {
          throw UnsupportedOperationException(UserAssetsType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // An explicitly stored null passes containsKey, so it is rejected here.
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
        }
      } else {
        // This is thrown when the key is absent, since there is no default value to fall back on.
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      return UserAssetsFragmentArgs(__type)
    }
  }
}
