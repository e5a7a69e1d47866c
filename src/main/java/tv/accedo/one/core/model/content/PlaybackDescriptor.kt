/*
 * Holds a serializable description of how to play one item: stream, audio, subtitle and ad lists,
 * reference strings, watch progress, markers and events. Every property has a default, so missing
 * keys decode to empty strings, zeros, false or empty lists.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackDescriptor(
    val playbackInfo: PlaybackInfo = PlaybackInfo(),
    val refs: Refs = Refs(),
    val watched: Watched = Watched(),
    val markers: Markers = Markers(),
    val events: Events = Events(),
) {

    @Serializable
    data class Watched(
        val date: String = "",
        val progress: Progress = Progress(),
    ) {

        @Serializable
        data class Progress(
            val percentage: Int = 0,
            val seconds: Int = 0,
            val finished: Boolean = false,
        )
    }


    @Serializable
    data class PlaybackInfo(
        val videoStreams: List<VideoStream> = listOf(),
        val audioTracks: List<AudioTrack> = listOf(),
        val subtitles: List<Subtitle> = listOf(),
        val advertisements: List<Advertisement> = listOf(),
    ) {

        companion object {
            // Server-side ad insertion: Google IMA DAI, or the Brightcove SSAI bundle of a generic advertisement.
            fun List<Advertisement>.isServerSideAdInsertion(): Boolean = any {
                // True when at least one entry matches, and an empty list gives false. The bundle
                // identifier must match exactly.
                it is AdvertisementGoogleImaDai || (it is AdvertisementGeneric && it.generic.bundleIdentifier == "tv.accedo.brightcove.ssai")
            }
        }
    }

    @Serializable
    data class Refs(
        val self: String = "",
        val next: String = "",
        val beacon: String = "",
        val interrupt: String = "",
        val resume: String = "",
    )

    /**
     * Unlike end, which falls back to 0, fullyWatched stays null when absent, so a missing value
     * can be told apart from zero.
     */
    @Serializable
    data class Markers(
        val end: Int = 0,
        val fullyWatched: Int? = null,
    )
}
