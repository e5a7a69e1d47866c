/*
 * Carries the dialog's single navigation argument, a UiMode, to and from a Bundle under the key
 * "mode". toBundle stores it as a Parcelable or a Serializable, depending on which of the two
 * UiMode implements. fromBundle reads it back and defaults to STANDALONE when the key is absent.
 */
package tv.accedo.one.app.personalisation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment.UiMode

data class PersonalisationDialogFragmentArgs(
        val mode: UiMode = UiMode.STANDALONE
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        // If UiMode implements neither interface, nothing is stored, and fromBundle then yields
        // STANDALONE.
        if (Parcelable::class.java.isAssignableFrom(UiMode::class.java)) {
            result.putParcelable("mode", this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UiMode::class.java)) {
            result.putSerializable("mode", this.mode as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PersonalisationDialogFragmentArgs {
            // Set so the bundle can unmarshal the stored UiMode using this app's classes.
            bundle.classLoader = PersonalisationDialogFragmentArgs::class.java.classLoader
            val __mode : UiMode
            if (bundle.containsKey("mode")) {
                if (Parcelable::class.java.isAssignableFrom(UiMode::class.java) ||
                        Serializable::class.java.isAssignableFrom(UiMode::class.java)) {
                    // A stored null throws IllegalArgumentException, and a value of another type
                    // fails the cast with ClassCastException.
                    __mode = bundle.get("mode") as UiMode?
                            ?: throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(UiMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __mode = UiMode.STANDALONE
            }
            return PersonalisationDialogFragmentArgs(__mode)
        }
    }
}
