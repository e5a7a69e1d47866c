package tv.accedo.one.app.navigation.views

import android.content.Context
import tv.accedo.one.core.model.config.MenuItem
import tv.accedo.one.core.model.config.Style

interface NavigationView {

    fun clearItems()

    fun applyStyle(menuStyle: Style)

    fun appendMenuItem(id: Int, menuItem: MenuItem)

    fun insertMenuItem(id: Int, menuItem: MenuItem)

    fun getContext(): Context

    /** Set to null to detach the listener while the items are set up. */
    var listener: NavigationListener?

    fun setSelectedItemId(itemId: Int)

    interface NavigationListener {
        // Returning false rejects the selection; the top view then restores the check mark on the
        // previously selected item.
        fun onSelected(id: Int): Boolean
        fun onReselected(itemId: Int)
    }
}

/** The menu view of the main shell: the bottom bar on phones, the top bar on tablets and TV. */
typealias OneNavigationView = NavigationView
