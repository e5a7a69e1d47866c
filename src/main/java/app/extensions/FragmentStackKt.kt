package app.extensions

import androidx.fragment.app.FragmentManager

fun FragmentManager.popAllBackStack(): FragmentManager {
  // The count is read once, so exactly that many asynchronous pops are queued.
  repeat(backStackEntryCount) {
    popBackStack()
  }
  return this
}
