/*
 * Serializable list of menu groups and their style, each defaulting when absent.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class OneMenus(
    val groups: List<Menu> = listOf(),
    val style : Style = Style()
)
