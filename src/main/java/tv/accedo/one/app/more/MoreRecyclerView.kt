/*
 * Vertical list of "more" rows tuned for D-pad navigation. It remembers the MoreItem tag of the
 * child that last took focus, keeps it across instance-state saves, and returns focus to that
 * child, or else to the first focusable child, when focus enters the list. Left and right searches
 * try the focus root first. Up and down moves that would leave the list instead scroll by a fixed
 * step and keep the current focus; scrollOffset decides whether an upward step is possible.
 */
package tv.accedo.one.app.more

import android.content.Context
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.findFocusRoot
import tv.accedo.one.core.model.config.MoreItem
import app.ui.style.isDescendantOf

class MoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Pixels scrolled per step when focus would otherwise leave the list.
         */
        private const val SCROLL_DELTA = 300
    }

    /**
     * Running sum of vertical scroll; for example, two downward steps of 300 leave 600, so an
     * upward step is allowed.
     */
    private var scrollOffset = 0

    private var focusedItem: MoreItem? = null

    /**
     * Writes the super state first and the item second, and createFromParcel reads them in that
     * order, so the two must stay in sync.
     */
    internal class SavedState(val savedSuperState: Parcelable?, val lastFocused: MoreItem?) :
        BaseSavedState(savedSuperState) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(savedSuperState, flags)
            out.writeParcelable(lastFocused, flags)
        }

        class SavedStateCreator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState = SavedState(
                parcel.readParcelable(SavedState::class.java.classLoader),
                parcel.readParcelable(SavedState::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR = SavedStateCreator()
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The list itself never takes focus, so requests pass on to its rows through
        // onRequestFocusInDescendants.
        isFocusable = false
        isFocusableInTouchMode = false
    }

    /**
     * The child view to focus on if there's no explicit focus.
     * @return the child tagged with the last focused item, else the first child that can take focus
     */
    private fun findPreferredFocusChild(): View? {
        // Only attached children are searched. The first pass matches the remembered item, or with
        // none remembered the first focusable child. If the remembered row is not attached, the
        // fallback picks the first focusable child.
        return children.find { view -> view.tag == focusedItem || (focusedItem == null && view.hasFocusable()) }
            ?: children.find { view -> view.hasFocusable() }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        scrollOffset += dy
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // Left and right are searched within the focus root first
        if (focused != null && (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)) {
            FocusFinder.getInstance().run {
                findFocusRoot(this@MoreRecyclerView)?.let {
                    // A hit inside the focus root is returned directly; otherwise the normal
                    // search below runs.
                    val nextFocus = findNextFocus(it as ViewGroup, focused, direction)
                    if (nextFocus != null) return nextFocus
                }
            }
        }
        // Leaving the list up or down scrolls it and keeps the current focus
        return super.focusSearch(focused, direction).let {
            // Going down from the last reachable row scrolls 300 px and returns the same view, so
            // focus stays put while new rows come in.
            if (!isDescendantOf(it, this) && direction == View.FOCUS_DOWN) {
                smoothScrollBy(0, SCROLL_DELTA)
                return@let focused
            }
            // Going up at the top (scrollOffset 0) returns the outside view, so focus is allowed
            // to leave the list.
            if (!isDescendantOf(it, this) && direction == View.FOCUS_UP && scrollOffset > 0) {
                smoothScrollBy(0, -SCROLL_DELTA)
                return@let focused
            }
            it
        }
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val nextFocus = findPreferredFocusChild()
        // Returns whether the preferred child took focus; with no candidate, the default
        // descendant search runs.
        return nextFocus?.let { view ->
            view.requestFocus(direction).also {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            }
        } ?: super.onRequestFocusInDescendants(
            direction, previouslyFocusedRect
        )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Expects the SavedState built by onSaveInstanceState; the restored item is matched
        // against row tags on the next focus entry.
        with(state as SavedState) {
            super.onRestoreInstanceState(superState)
            focusedItem = lastFocused
        }
    }

    override fun onSaveInstanceState(): Parcelable = SavedState(super.onSaveInstanceState(), focusedItem)

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // Stores the tag of the direct child holding focus; a child without a MoreItem tag clears
        // the remembered item.
        focusedItem = child?.tag as? MoreItem
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // A new adapter's rows may not contain the old item, so focus entry starts again from the
        // first focusable row.
        super.setAdapter(adapter)
        // Forget the remembered item when the adapter changes
        focusedItem = null
    }
}
