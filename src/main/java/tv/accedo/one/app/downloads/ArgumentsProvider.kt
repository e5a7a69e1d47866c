/*
 * Returns the fragment's arguments bundle on each call, and throws IllegalStateException when the
 * fragment has none set.
 */
package tv.accedo.one.app.downloads

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class ArgumentsProvider(val fragment: Fragment) : Function0<Bundle> {

    override operator fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
