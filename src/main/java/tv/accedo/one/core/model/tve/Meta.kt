/*
 * Sealed base that lets kotlinx.serialization pick a subclass by its serial name.
 */
package tv.accedo.one.core.model.tve

import kotlinx.serialization.Serializable

@Serializable
sealed class Meta
