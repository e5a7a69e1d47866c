/*
 * Walks up from the view through its parents to the nearest view tagged "focusRoot", or returns
 * null.
 */
package app.extensions

import android.view.FocusFinder
import android.view.View

fun FocusFinder.findFocusRoot(view: View): View? {
  return view.let {
    when (it.tag) {
      "focusRoot" -> view
      else -> (view.parent as? View)?.let { parent -> findFocusRoot(parent) }
    }
  }
}
