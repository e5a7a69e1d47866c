/*
 * Decides where focus goes on a directional focus move, given the current view and a proposed next
 * view. resolveNextFocus keeps left and right moves inside a ViewGroup, and pickFocusCandidate
 * keeps the current view when the candidate overlaps it on the side it is moving toward.
 * isDescendantOf walks parent links up to the top of the hierarchy. The FocusHelper object exposes
 * all three as plain calls.
 */
package app.ui.style

import android.view.View
import android.view.ViewGroup

/**
 * A left or right move that would leave the group returns currentFocus instead, which may be null.
 * An up or down move may leave the group.
 */
fun ViewGroup.resolveNextFocus(
    currentFocus: View?,
    nextFocus: View?,
    direction: Int,
): View? {
    if (nextFocus == null) return null
    if (isDescendantOf(nextFocus, this)) return nextFocus
    return if (direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT) currentFocus else nextFocus
}

fun isDescendantOf(
    view: View?,
    target: View,
): Boolean {
    // A view is not its own descendant. The walk ends when the parent is null or is not a View,
    // such as the root of the window.
    val parentView = view?.parent
    return when {
        parentView == target -> true
        parentView is View -> isDescendantOf(parentView, target)
        else -> false
    }
}

fun pickFocusCandidate(
    currentFocus: View?,
    candidate: View?,
    direction: Int,
): View? {
    if (currentFocus == null || candidate == null) return candidate

    val currentBounds = ButtonTextStyles.getViewBounds(currentFocus)
    val candidateBounds = ButtonTextStyles.getViewBounds(candidate)

    // For example, when moving left to a candidate whose right edge is at 300, past a current left
    // edge at 200, the candidate is rejected and currentFocus is kept.
    val isPassingRight = direction == View.FOCUS_LEFT && candidateBounds.right > currentBounds.left
    val isPassingLeft = direction == View.FOCUS_RIGHT && candidateBounds.left < currentBounds.right

    return when {
        isPassingRight || isPassingLeft -> currentFocus
        else -> candidate
    }
}

/**
 * The focus rules above in the call form their users take: `FocusHelper.f(...)`.
 */
object FocusHelper {
    fun isDescendantOf(view: View?, target: View) = app.ui.style.isDescendantOf(view, target)

    fun pickFocusCandidate(currentFocus: View?, candidate: View?, direction: Int) =
        app.ui.style.pickFocusCandidate(currentFocus, candidate, direction)

    fun resolveNextFocus(group: ViewGroup, currentFocus: View?, nextFocus: View?, direction: Int) =
        group.resolveNextFocus(currentFocus, nextFocus, direction)
}
