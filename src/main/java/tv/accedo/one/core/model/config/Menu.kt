/*
 * Serializable menu: an id plus its items, both optional when decoded because each has a default.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class Menu(
    val id: String = "",
    val items: List<MenuItem> = emptyList(),
)
