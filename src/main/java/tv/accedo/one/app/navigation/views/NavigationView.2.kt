package tv.accedo.one.app.navigation.views

import android.content.Context
import tv.accedo.one.core.model.config.MenuItem

interface NavigationView {
    fun getContext(): Context

    var listener: NavigationListener?

    var selectedItemId: Int

    /**
     * Return value of onSelected tells whether the view should accept the new selection.
     */
    interface NavigationListener {
        fun onSelected(itemId: Int): Boolean

        fun onReselected(itemId: Int)
    }

    val configuration: Configuration?

    fun getMenu(): Menu

    fun add(i: Int, menuItem: MenuItem): NavigationItemView

    /**
     * Appended items go after existing ones; inserted ones are used for primary items.
     */
    fun appendMenuItem(id: Int, menuItem: MenuItem): NavigationItemView

    fun insertMenuItem(id: Int, root: MenuItem): NavigationItemView

    fun clear2()

    fun onInternalLayoutChanged()
}
