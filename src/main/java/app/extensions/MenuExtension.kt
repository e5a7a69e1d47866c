package app.extensions

import android.content.Context
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.config.Menu
import tv.accedo.one.core.model.config.MenuItem
import tv.accedo.one.core.model.config.MenuList
import tv.accedo.one.core.model.config.OneMenu

/**
 * Returns the [MenuList] for the given [formFactor], or an empty [MenuList] if no match is found.
 *
 * @param formFactor one of "mobile", "tablet", or "tv".
 */
fun OneMenu.getMenuListForFormFactor(formFactor: String): MenuList {
    // Unknown form factors get an empty MenuList rather than null.
    return when (formFactor) {
        "mobile" -> mobile
        "tablet" -> tablet
        "tv" -> tv
        else -> MenuList()
    }
}

/**
 * Finds the first [MenuItem] matching the provided [predicate] for the form factor of the given [context].
 * Returns null if no matching item is found.
 */
fun OneMenu.findMenuItem(
    context: Context,
    predicate: (MenuItem) -> Boolean
): MenuItem? {
    // The form factor comes from the context, so results vary by device type.
    val formFactor = ViewUtils.getFormFactor(context)
    val menuList = getMenuListForFormFactor(formFactor)

    // Menus are searched in order, and items within each menu, so earlier menus win on duplicates.
    return menuList.menus
        .flatMap { it.items }
        .firstOrNull(predicate)
}

/**
 * Finds the [MenuItem] that navigates to the given [destinationId],
 * considering both internal and page navigation actions.
 * Returns null if no item matches.
 */
fun OneMenu.findMenuItemByDestination(
    context: Context,
    destinationId: String
): MenuItem? {
    // Internal actions match on destination, page actions on pageId; all other actions never
    // match.
    return findMenuItem(context) { menuItem ->
        when (val action = menuItem.action) {
            is OneActionNavigateInternal -> action.parameters.destination == destinationId
            is OneActionNavigatePage -> action.parameters.pageId == destinationId
            else -> false
        }
    }
}

/**
 * Returns the primary (first) menu in the [MenuList], or null if empty.
 */
fun MenuList.getPrimaryMenu(): Menu? {
    return menus.firstOrNull()
}

/**
 * Returns the secondary (second) menu in the [MenuList], or null if not available.
 */
fun MenuList.getSecondaryMenu(): Menu? {
    // getOrNull returns null for lists with fewer than two menus.
    return menus.getOrNull(1)
}

/**
 * Checks if the [MenuList] for the [formFactor] contains any menus.
 * Returns true if at least one menu exists; false otherwise.
 */
fun OneMenu.hasMenus(formFactor: String): Boolean {
    // Unknown form factors always return false, since their MenuList is empty.
    return getMenuListForFormFactor(formFactor).menus.isNotEmpty()
}
