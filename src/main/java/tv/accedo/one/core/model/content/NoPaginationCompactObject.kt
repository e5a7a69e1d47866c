/*
 * Serializable id, type and watched state of one object; defaults let missing keys still decode.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class NoPaginationCompactObject(
    val objectId: String = "",
    val objectType: String = "",
    val watched: PlaybackDescriptor.Watched = PlaybackDescriptor.Watched(),
)
