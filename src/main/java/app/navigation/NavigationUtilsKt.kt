/*
 * Small navigation helpers that keep no shared state. Device type decides the transition
 * animations: TV gets none, tablets a fade, and other devices a horizontal slide. The home checks
 * resolve a page alias either straight from the item's action or through the config's alias-to-id
 * map.
 */
package app.navigation

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavOptions
import app.extensions.isTablet
import app.extensions.isTelevision as isTv
import app.repository.ConfigRepository
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage

/**
 * Returns the first item with that id, or null if none; with duplicate ids, the earlier item wins.
 */
internal fun findItemById(items: List<NavigationItem>, id: Int) = items.find { it.itemId == id }
internal fun Context.buildTransition(): NavOptions {
    // TV is tested before tablet, so a device that reports both gets no animation.
    return if (isTv()) {
        NavOptions.Builder().build()
    } else if (isTablet()) {
        NavOptions.Builder()
            .setEnterAnim(android.R.anim.fade_in)
            .setExitAnim(android.R.anim.fade_out)
            .setPopEnterAnim(android.R.anim.fade_in)
            .setPopExitAnim(android.R.anim.fade_out)
            .build()
    } else {
        NavOptions.Builder()
            .setEnterAnim(R.anim.enter_from_right)
            .setExitAnim(R.anim.exit_to_left)
            .setPopEnterAnim(R.anim.enter_from_left)
            .setPopExitAnim(R.anim.exit_to_right)
            .build()
    }
}

 internal fun NavigationItem.isHomeItem(configRepository: ConfigRepository) : Boolean {
    return matchesPageAlias(configRepository, "HOME")
}
 internal fun NavigationItem.isUnauthenticatedHomeItem(configRepository: ConfigRepository): Boolean {
    return matchesPageAlias(configRepository, "UNAUTHENTICATED_HOMEPAGE")
}

/**
 * Matches in two steps. First, a page action naming the alias directly matches. Otherwise the
 * alias is looked up in the config pages map and compared with the action's page id or internal
 * destination. For example, with pages["HOME"] = "p1", an action with pageId "p1" matches.
 */
private fun NavigationItem.matchesPageAlias(configRepository: ConfigRepository, pageAlias: String) : Boolean {
    defaultAction.let {
        if (it is OneActionNavigatePage) {
            val currentAlias = it.parameters.pageAlias
            if (currentAlias == pageAlias) return true
        }
    }
    // If the alias is absent from the config, only the direct alias check above can succeed.
    val destinationId = configRepository.getConfigOrDefault().pages[pageAlias] ?: return false
    val currentDestinationId = defaultAction.let {
        when (it) {
            is OneActionNavigatePage -> it.parameters.pageId
            is OneActionNavigateInternal -> it.parameters.destination
            else -> null
        }
    }
    // Actions other than these two types yield null, which never equals the non-null id from the
    // config.
    return currentDestinationId == destinationId
}

/**
 * Checks whether there is an entry on the backstack with a specific [backStackName]
 */
 internal fun FragmentManager.hasBackStackEntry(backStackName: String) : Boolean {
    // Linear scan over every back stack entry; an empty stack returns false.
    for(i in 0 until this.backStackEntryCount){
        if(this.getBackStackEntryAt(i).name == backStackName) return true
    }
    return false
}

internal fun FragmentTransaction.applyDefaultAnimations(context: Context): FragmentTransaction {
    // TV transactions are left without custom animations; the transaction is returned either way
    // for chaining.
    if (!context.isTv()) {
        setCustomAnimations(
                R.anim.nav_default_enter_anim,
                R.anim.nav_default_exit_anim,
                R.anim.nav_default_pop_enter_anim,
                R.anim.nav_default_pop_exit_anim
        )
    }
    return this
}
