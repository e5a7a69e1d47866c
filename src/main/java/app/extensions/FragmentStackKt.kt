package app.extensions

import androidx.fragment.app.FragmentManager

fun FragmentManager.popAllBackStack(): FragmentManager {
  // The count is read once, so exactly that many asynchronous pops are queued.
  repeat(backStackEntryCount) {
    popBackStack()
  }
  return this
}

/** The deepest child manager, through the top fragments, that still has a back stack to pop. */
fun FragmentManager.topChildFragmentManager(): FragmentManager =
  fragments.lastOrNull()?.childFragmentManager?.takeIf { it.backStackEntryCount > 0 }?.topChildFragmentManager() ?: this
