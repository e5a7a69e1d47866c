/*
 * Serializable navigation bar config whose style defaults to an "OPAQUE" background when absent
 * from input.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class NavigationBar(
    val style: NavigationBarStyle = NavigationBarStyle(),
) {
    @Serializable
    data class NavigationBarStyle(val background: String = "OPAQUE")
}
