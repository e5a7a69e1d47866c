/*
 * Carries the dialog's single "mode" navigation argument to and from a Bundle; when the key is
 * missing, it falls back to "DISPLAY", the same as the constructor default.
 */
package app.dialogs

import android.os.Bundle
import androidx.navigation.NavArgs

data class OneLegalDialogFragmentArgs(
    val mode: String = "DISPLAY"
) : NavArgs {

    fun toBundle(): Bundle {
        val bundle = Bundle()

        bundle.putString("mode", this.mode)

        return bundle
    }

    companion object {


        @JvmStatic
         fun fromBundle(bundle: Bundle): OneLegalDialogFragmentArgs {
            bundle.classLoader =
                OneLegalDialogFragmentArgs::class.java.classLoader

            // A key that is present but holds null is rejected rather than defaulted, so only an
            // absent key yields "DISPLAY".
            val mode :String = if (bundle.containsKey("mode")) {
                bundle.getString("mode")
                    ?: throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.")
            } else {
                "DISPLAY"
            }

            return OneLegalDialogFragmentArgs(mode)
        }
    }
}
