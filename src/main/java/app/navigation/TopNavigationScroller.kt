/*
 * Keeps the TV top menu in step with the current page's scroll position. After attach(), each
 * global layout pass looks up the view with id page_view. When that view changes, the scroll
 * listener moves from the old target to the new one and the menu offset is recomputed. Scroll
 * events then slide the menu up by the scroll amount in SCROLLING mode, and set its visibility
 * through visibilityMapper. topNavigationView must be set by the caller; while it is null, updates
 * do nothing. detach() stops layout tracking but leaves any scroll listener installed.
 */
package app.navigation

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import app.ui.extensions.hasNoCurrentDestination
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.app.navigation.views.OneTopNavigationView
import tv.accedo.one.core.model.config.TvMenu
import tv.accedo.one.dynamicui.components.page.ScrollableLayout

class TopNavigationScroller(
    private val activity: FragmentActivity,
    private val tvMenuConfig: TvMenu
) {
    var topNavigationView: OneTopNavigationView? = null

    /**
     * Set by updateScrollTarget and compared by reference to detect a page change.
     */
    var scrollTargetView: View? = null

    /**
     * Receives VISIBLE or INVISIBLE, and its result is what gets applied, so a caller can remap
     * it; the default leaves it unchanged.
     */
    var visibilityMapper: (Int) -> Int = { it }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateScrollTarget()
    }

    /**
     * One object serves both listener types, so the same instance can be added and later removed.
     */
    private val scrollListener = object : NestedScrollView.OnScrollChangeListener,
            ScrollableLayout.OnScrollListener {
        override fun onScrolled(scrollableLayout: ScrollableLayout?, x: Int, scrollY: Int, oldX: Int, oldY: Int) {
            updateTranslation(scrollY)
        }

        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            updateTranslation(scrollY)
        }
    }

    fun attach() {
        // Removing first keeps a repeated attach() from registering the layout listener twice.
        detach()
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    fun detach() {
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    // The top of the page is determined by whether the top menu is visible and by whether the scroll
    // target has scrolled.
    fun isAtTop(): Boolean {
        val isAtTopMenu = shouldShowTopMenu()
        // Counts as at the top when the menu is not shown, there is no menu view, or the target is
        // absent or has not scrolled.
        return !isAtTopMenu || topNavigationView == null || (scrollTargetView?.scrollY ?: 0) <= 0
    }

    fun shouldShowTopMenu(): Boolean {
        return activity.hasNoCurrentDestination
    }

    fun clearScrollListener(): Unit? {
        val scrollTargetView = scrollTargetView ?: return null

        // The branch order matches installScrollListener, so each removal undoes the kind of
        // listener installed on this API level; on M and above, the View-level listener is used
        // for every view type.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                scrollTargetView.setOnScrollChangeListener(null)
            }
            scrollTargetView is ScrollableLayout -> {
                scrollTargetView.removeOnScrollListener(scrollListener)
            }
            scrollTargetView is NestedScrollView -> {
                // The cast selects NestedScrollView's own listener overload rather than View's.
                scrollTargetView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
            }
        }
        return Unit
    }

    /** Whether focus is in the top menu; without a menu view there is nothing to move focus to. */
    fun isMenuFocused(): Boolean = topNavigationView?.hasFocus() ?: true

    // Call this to request the top menu to request focus and/or scroll the page up to the top.
    fun requestMenuFocus() {
        // Posting defers the focus and scroll until the view's queued work, such as a pending
        // layout, has run.
        topNavigationView?.post { scrollToTop() }
    }

    fun scrollToTop() {
        topNavigationView?.requestFocus()
        // Scrolling to 0 fires the scroll listener, which resets the menu translation.
        scrollTargetView?.scrollTo(0, 0)
    }

    fun updateScrollTarget() {
        // May be null when no page is shown; the target then becomes null and the menu is reset
        // with scrollY 0.
        val page = activity.findViewById<View>(R.id.page_view)
        if (page != scrollTargetView) {
            clearScrollListener()

            scrollTargetView = page

            val scrollY = page?.let {
                installScrollListener()
                page.scrollY
            } ?: 0
            // For example, a new page already scrolled by 40 moves the menu to -40 in SCROLLING
            // mode.
            updateTranslation(scrollY)
        }
    }

    fun updateTranslation(scrollY: Int): Unit? {
        val view = topNavigationView ?: return null

        // Update the menu's translation
        view.translationY = if (tvMenuConfig.scrollMode == TvMenu.MenuScrollMode.SCROLLING) {
            (-scrollY).coerceAtLeast(-view.height).toFloat()
        } else {
            0.0f
        }

        // Update visibility
        val visible = scrollTargetView?.let {
            // In TOP_LEVEL mode, the menu shows only while there is no current destination;
            // without a scroll target, it stays visible.
            if (tvMenuConfig.visibility == TvMenu.MenuVisibility.TOP_LEVEL) {
                shouldShowTopMenu()
            } else {
                true
            }
        } ?: true
        // INVISIBLE keeps the menu's layout space, unlike GONE.
        view.visibility = visibilityMapper(if (visible) View.VISIBLE else View.INVISIBLE)
        return Unit
    }

    // Installs a scroll listener on the scroll target.
    fun installScrollListener(): Unit? {
        val scrollTargetView = scrollTargetView ?: return null

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                // On M and above, this replaces any View-level scroll listener already set on the
                // target.
                scrollTargetView.setOnScrollChangeListener { _: View, _: Int, scrollY: Int, _: Int, _: Int ->
                    updateTranslation(scrollY)
                }
            }
            scrollTargetView is ScrollableLayout -> {
                scrollTargetView.addOnScrollListener(scrollListener)
            }
            scrollTargetView is NestedScrollView -> {
                scrollTargetView.setOnScrollChangeListener(scrollListener)
            }
        }
        return Unit
    }
}
