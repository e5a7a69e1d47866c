/*
 * Serializable model for downloading content, grouping expiry validity, playback info, markers and
 * events, each defaulting to an empty instance so absent fields still decode.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.content.PlaybackDescriptor.Markers
import tv.accedo.one.core.model.content.PlaybackDescriptor.PlaybackInfo

/**
 * The Info object for downloading
 */
@Serializable
data class DownloadDescriptor(
        val validity: Validity = Validity(),
        val downloadInfo: PlaybackInfo = PlaybackInfo(),
        val markers: Markers = Markers(),
        val events: Events = Events()
) {
    @Serializable
    data class Validity(
            val expiresAt: String = "",
            val expiresAtEpoch: Long = Long.MAX_VALUE) {
        /**
         * Treats expiresAtEpoch as seconds and multiplies it by 1000 on first read, e.g. 1700
         * gives 1700000; delegated, so it is not serialized.
         */
        val expiresAtTimestamp: Long by lazy { expiresAtEpoch *1000 }
    }
}
