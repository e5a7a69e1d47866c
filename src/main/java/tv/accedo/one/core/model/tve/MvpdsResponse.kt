/*
 * Wraps the Mvpd list decoded from a response's mvpds field.
 */
package tv.accedo.one.core.model.tve

import kotlinx.serialization.Serializable

@Serializable
data class MvpdsResponse(val mvpds: List<Mvpd>)
