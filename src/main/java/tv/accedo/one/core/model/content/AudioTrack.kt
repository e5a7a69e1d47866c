package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

/**
 * An audio track of a stream.
 */
@Serializable
data class AudioTrack(
    val languageCode: String = "",
    val label: String = "",
)
