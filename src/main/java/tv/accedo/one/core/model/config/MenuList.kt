/*
 * Serializable holder of menus, which default to an empty list when absent.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class MenuList(
    val menus: List<Menu> = listOf(),
)
