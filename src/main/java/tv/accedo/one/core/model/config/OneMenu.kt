/*
 * One MenuList per device type, default-constructed when absent from input.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class OneMenu(
    val mobile: MenuList = MenuList(),
    val tablet: MenuList = MenuList(),
    val tv: MenuList = MenuList()
)
