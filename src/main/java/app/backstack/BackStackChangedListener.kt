/*
 * Once registered on a fragment manager, it asks the bottom navigation controller to re-sync the
 * menu's selection after every back stack change.
 */
package app.backstack

import androidx.fragment.app.FragmentManager
import tv.accedo.one.app.navigation.views.BottomNavigationController
import tv.accedo.one.app.navigation.views.NavigationView

/**
 * Keeps the menu's selected item in step with the fragment back stack of the menu's nav hosts.
 */
class BackStackChangedListener(
    private val controller: BottomNavigationController,
    private val fragmentManager: FragmentManager,
    private val navigationView: NavigationView,
) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        // Runs after pushes and pops alike, so the selection also follows entries being popped.
        controller.syncSelectedItem(fragmentManager, navigationView)
    }
}
