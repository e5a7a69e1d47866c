/*
 * Holds playback-progress event data read from the "content.playback.progress" key, with values of
 * any type handled by AnySerializer, or null when absent.
 */
package tv.accedo.one.core.model.content

import app.extensions.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Events(@SerialName("content.playback.progress") val contentPlaybackProgress: Map<String, @Serializable(with = AnySerializer::class) Any>? = null)
