/*
 * Adapts the Material bottom bar to the NavigationView contract by registering itself as its own
 * selection and reselection listener and passing item ids on to the NavigationListener. It adds a
 * "no selection" state: setSelectedItemId with NO_ID or 0 makes every item uncheckable and raises
 * selectionSuppressed, so getSelectedItemId reports NO_ID. Any later tap, reselect or real
 * selection makes the items checkable again and clears the flag. Items enter only through
 * insertMenuItem.
 */
package tv.accedo.one.app.navigation.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.children
import androidx.core.view.forEach
import androidx.transition.TransitionManager
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.farmjournalradio.my.farm.radio.R
import app.extensions.ViewUtils
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.Style
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomNavigationView(context, attrs, defStyleAttr),
    NavigationView, NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {

    /**
     * With no listener, onNavigationItemSelected returns true, so the tapped item is still
     * selected.
     */
    override var listener: NavigationView.NavigationListener? = null
    /**
     * Overrides whatever item the base view still holds as checked, so getSelectedItemId reports
     * NO_ID.
     */
    private var selectionSuppressed: Boolean = false

    /**
     * Null when the first child is not a BottomNavigationMenuView; it is used only to animate
     * insertions.
     */
    private val menuView: BottomNavigationMenuView?
        get() = children.firstOrNull() as? BottomNavigationMenuView

    init {
        setOnItemSelectedListener(this)
        setOnItemReselectedListener(this)
        labelVisibilityMode = LABEL_VISIBILITY_LABELED
    }

    override fun clearItems() {
        menu.clear()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        selectionSuppressed = false
        // Undoes the uncheckable state from a suppressed selection; otherwise the tapped item
        // could not show as checked. Returning false from the listener leaves the item unselected.
        menu.forEach { it.isCheckable = true }
        return listener?.onSelected(item.itemId) ?: true
    }

    override fun applyStyle(menuStyle: Style) {
        // Unchecked colour: menuForeground at alpha 0.7 in dark mode and 0.6 in light mode.
        val defaultColor = ViewUtils.getColorWithAlpha(
                this,
                R.color.menuForeground,
                if (ViewUtils.isDarkMode(context)) 0.7f else 0.6f
        )
        val selectedColor =
            if (ViewUtils.isDarkMode(context))
                ViewUtils.getColorWithAlpha(
                    this,
                    R.color.menuForeground,
                    0.3f
                )
            else
                ViewUtils.resolveColor(
                    context, R.color.menuHighlightBackground)
        // Rows match colors by index: enabled and unchecked takes defaultColor, enabled and
        // checked takes selectedColor.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        )
        val colors = intArrayOf(defaultColor, selectedColor)
        itemTextColor = ColorStateList(states, colors)
        itemIconTintList = ColorStateList(states, colors)
        setBackgroundColor(ViewUtils.resolveColor(context, R.color.menuOpaqueBackground))
    }

    override fun onNavigationItemReselected(item: MenuItem) {
        selectionSuppressed = false
        menu.forEach { it.isCheckable = true }
        listener?.onReselected(item.itemId)
    }

    override fun appendMenuItem(id: Int, menuItem: tv.accedo.one.core.model.config.MenuItem) {
        // Appending is not supported here; items are added through insertMenuItem
    }

    override fun insertMenuItem(id: Int, menuItem: tv.accedo.one.core.model.config.MenuItem) {
        // Duplicate ids and items beyond maxItemCount are dropped without notice.
        if (menu.findItem(id) == null && menu.size() < maxItemCount) {
            val menuItemView = menu.add(
                Menu.NONE,
                id,
                Menu.NONE,
                DefaultBindingElement.evaluate(menuItem.display.title)
            )
            // Started before the icon is set, so the layout change from the new item is animated.
            menuView?.let { TransitionManager.beginDelayedTransition(it) }
            menuItemView.icon = ViewFactoryUtils.createIconDrawable(context, menuItem.display.icon)
        }
    }

    override fun getSelectedItemId(): Int {
        if (selectionSuppressed) return NO_ID
        if (menu.size() == 0) return NO_ID
        val selectedId = super.getSelectedItemId()
        // A 0 from the base view counts as no selection, the same as NO_ID.
        if (selectedId == 0) return NO_ID
        if (selectedId == NO_ID) return NO_ID
        return selectedId
    }

    override fun setSelectedItemId(itemId: Int) {
        // The base view's checked item is left as it was; only its checkability is removed.
        if (itemId == NO_ID || itemId == 0) {
            menu.forEach { it.isCheckable = false }
            selectionSuppressed = true
        } else {
            selectionSuppressed = false
            // The base view runs the same selection or reselection callbacks as a tap, so the
            // listener is told.
            super.setSelectedItemId(itemId)
        }
    }
}
