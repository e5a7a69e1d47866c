/*
 * Serializable menu settings with an id and a tv section; absent fields decode to their defaults.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class MenuConfig(
    val id: String = "",
    val tv: TvMenu = TvMenu(),
)
