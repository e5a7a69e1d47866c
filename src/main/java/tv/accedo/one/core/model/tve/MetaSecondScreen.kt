/*
 * Meta variant picked when the serial name is "second-screen"; its portal URL and authorization
 * code sit in a nested secondScreen object.
 */
package tv.accedo.one.core.model.tve

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("second-screen")
data class MetaSecondScreen(
    val secondScreen: SecondScreen,
) : Meta() {

    @Serializable
    data class SecondScreen(
        val portalUrl: String,
        val authorizationCode: String,
    )
}
