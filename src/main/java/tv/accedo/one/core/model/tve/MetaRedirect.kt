/*
 * Meta variant picked when the serial name is "redirect"; its target URL and authorization code
 * sit in a nested redirect object.
 */
package tv.accedo.one.core.model.tve

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("redirect")
data class MetaRedirect(
    val redirect: Redirect,
) : Meta() {

    @Serializable
    data class Redirect(
        val targetUrl: String,
        val authorizationCode: String,
    )
}
