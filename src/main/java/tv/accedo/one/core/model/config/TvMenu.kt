/*
 * Holds the TV top menu's behaviour. Both fields have defaults, so a missing config keeps the menu
 * fixed and always shown.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * How the TV top menu behaves when the page scrolls, and on which screens it shows.
 */
@Serializable
data class TvMenu(
    val scrollMode: MenuScrollMode = MenuScrollMode.FIXED,
    val visibility: MenuVisibility = MenuVisibility.ALWAYS,
) {
    enum class MenuScrollMode { FIXED, SCROLLING }

    enum class MenuVisibility { ALWAYS, TOP_LEVEL }
}
