/*
 * Holds one navigation entry: the menu id, an optional destination with its arguments, a fallback
 * action and the config menu entry it came from, plus flags derived once when it is built.
 * Equality and hashing compare all six constructor values, so two items built from equal inputs
 * match as keys in sets and maps.
 */
package app.navigation

import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.IdRes
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionUnknown
import tv.accedo.one.core.model.config.MenuItem

/**
 * A class representing a navigation item that should navigate to a [destinationId] with [destinationArgs],
 * [action] to perform and whether it is a [isPrimaryMenuItem] or not.
 */
class NavigationItem(
        @IdRes val itemId: Int,
        @IdRes val destinationId: Int = Resources.ID_NULL,
        val destinationArgs: Bundle? = null,
        val defaultAction: OneAction = OneActionUnknown,
        val isPrimaryMenuItem: Boolean = false,
        val menuItem: MenuItem? = null
){
    /**
     * These flags are computed once at construction from immutable vals, so they cannot drift from
     * the values they summarize.
     */
    val hasMenuItem = (menuItem != null)
    val hasDestination = (destinationId != Resources.ID_NULL)
    val isPageDestination = (destinationId == R.id.pageFragment)
    /**
     * Uses the menu entry id when present, else itemId; for example, a primary item with menu id
     * "abc" gives "fragment#abc#true", and one without a menu entry and itemId 42 gives
     * "fragment#42#false". Items that differ only in arguments or action share a key.
     */
    val itemKey = "fragment#${menuItem?.id ?: itemId}#$isPrimaryMenuItem"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavigationItem) return false

        if (itemId != other.itemId) return false
        if (destinationId != other.destinationId) return false
        // Bundle does not override equals, so this compares references: two items with
        // equal-content but separate Bundle instances are unequal.
        if (destinationArgs != other.destinationArgs) return false
        if (defaultAction != other.defaultAction) return false
        if (isPrimaryMenuItem != other.isPrimaryMenuItem) return false
        return menuItem == other.menuItem
    }

    override fun hashCode(): Int {
        // Hashes the same six fields that equals compares, so equal items always hash alike; a
        // field added to one method must be added to the other.
        var result = itemId.hashCode()
        result = 31 * result + destinationId.hashCode()
        result = 31 * result + (destinationArgs?.hashCode() ?: 0)
        result = 31 * result + defaultAction.hashCode()
        result = 31 * result + if (isPrimaryMenuItem) 1 else 0
        result = 31 * result + (menuItem?.hashCode() ?: 0)
        return result
    }

    override fun toString() : String {
        return "NavigationItem(" +
                "itemId=$itemId" +
                ", destinationId=$destinationId" +
                ", destinationArgs=$destinationArgs" +
                ", defaultAction=$defaultAction" +
                ", isPrimaryMenuItem=$isPrimaryMenuItem" +
                ", menuItem=$menuItem" +
                ")"
    }
}
