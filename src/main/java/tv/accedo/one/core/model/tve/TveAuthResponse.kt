/*
 * Decodes a response whose _meta field holds a Meta, such as MetaSuccess.
 */
package tv.accedo.one.core.model.tve

import kotlinx.serialization.Serializable

@Serializable
data class TveAuthResponse(val _meta: Meta)
