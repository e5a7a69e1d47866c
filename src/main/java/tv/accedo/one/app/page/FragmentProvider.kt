/*
 * Always returns the Fragment instance it was built with.
 */
package tv.accedo.one.app.page

import androidx.fragment.app.Fragment

class FragmentProvider(val f: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = f
}
