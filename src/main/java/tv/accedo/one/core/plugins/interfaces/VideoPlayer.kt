/*
 * Defines the contract for a video player plugin, adding media loading, track selection, stream
 * statistics and a media session to Android's MediaPlayerControl. The implementer supplies the
 * listener set, and the default add and remove methods edit it directly. Tracks are addressed by
 * an integer type code and an index. TrackFormat turns a track's label or language code into text
 * for display.
 */
package tv.accedo.one.core.plugins.interfaces

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.util.Size
import android.view.View
import android.widget.MediaController
import kotlinx.serialization.json.JsonElement
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.model.content.Subtitle
import tv.accedo.one.core.model.content.VideoStream
import java.util.Locale

interface VideoPlayer : MediaController.MediaPlayerControl {
    interface VideoPlayerListener {
        /**
         * Media has changed.
         */
        fun onContentItemChanged(contentItem: ContentItem, index: Int) = Unit

        /**
         * Failed to play the media.
         */
        fun onPlayerError(exception: Exception) = Unit

        fun onId3Metadata(id3Data: String) = Unit

        /**
         * Player state has changed.
         */
        fun onPlayerStateChanged(isPlaying: Boolean, state: Int) {}

        /**
         * The DRM session of the content expired at the given position; the listener may fetch a
         * new descriptor (token) and resume from there.
         */
        fun onDrmSessionExpired(contentItem: ContentItem, watchedUntilMs: Int) = Unit
    }

    interface PlayerFactory {
        fun createPlayer(context: Context): VideoPlayer
    }

    interface IntValueHolder {
        fun setValue(value: Int)
        fun getValue(): Int
    }

    val view: View

    val playerListeners: MutableSet<VideoPlayerListener>

    /**
     * Because playerListeners is a set, adding the same listener twice keeps only one entry.
     */
    fun addListener(listener: VideoPlayerListener) {
        playerListeners.add(listener)
    }

    fun removeListener(listener: VideoPlayerListener) {
        playerListeners.remove(listener)
    }

    /**
     * toList returns a new list, so callers can notify listeners while others are added or removed
     * from the live set.
     */
    fun copyPlayerListeners(): List<VideoPlayerListener> {
        return playerListeners.toList()
    }

    val videoStream: VideoStream?

    val name: String

    val version: String

    val size: Size

    val frameRate: Float

    val maxScaleFactor: Float

    val isLive: Boolean

    val bitrate: Long

    val averageBitrate: Long

    val currentUnixTimeMs: Long

    /**
     * All the ad schedules built into the player
     */
    val builtInVideoAds: List<VideoAds>
        get() = listOf()

    fun setPlayerConfiguration(configuration: JsonElement)
    fun getTracks(trackType: Int): List<TrackFormat>
    fun setSelectedTrack(trackType: Int, index: Int)
    fun getSelectedTrack(trackType: Int): Int
    fun getTrackCount(trackType: Int): Int
    fun seekToLive()
    val contentItem: ContentItem?

    val mediaSession: MediaSessionCompat

    val playbackInfo: PlaybackDescriptor.PlaybackInfo?
    suspend fun setMedia(
        playbackInfo: PlaybackDescriptor.PlaybackInfo,
        contentItem: ContentItem? = null,
        autoplay: Boolean = true,
        startTime: Long = 0L,
        mediaMetadata: VideoAds.MediaMetadata? = null,
    )
    fun clearMedia()
    fun setMediaVolume(volume: Float)
    fun setMediaSessionCustomActions(actions: List<MediaSessionCustomAction>)


    data class TrackFormat(
        val index: Int,
        val id: String,
        val trackType: Int,
        val language: String = "",
        val label: String = "",
        val mimeType: String = "",
        val originalFormat: Any? = null,
        val externalSubtitle: Subtitle? = null,
    ) {
        // An empty language gives an empty string; "fr" gives "French" when the default locale is
        // English.
        val languageText: String = Locale(language).displayLanguage

        // 1 = audio, 2 = video, 3 = text
        val type: String = when (trackType) {
            1 -> "audio"
            2 -> "video"
            3 -> "text"
            else -> ""
        }

        // A blank or whitespace-only label falls back to languageText, so label "" with language
        // "de" shows "German"; as a var, it can be replaced later.
        var displayText: String = if (label.isNotBlank()) label else languageText


        companion object {
            /**
             * The set includes null, so a nullable label or language can be checked with one
             * contains call.
             */
            val INVALID_VALUES = setOf(
                null, "null", "nil", "n/a", "unknown", "und", "undefined", ""
            )
        }
    }

    /**
     * The extras and callback defaults let an action be built from just its action, name and icon.
     */
    data class MediaSessionCustomAction(
        val action: String,
        val name: String,
        val icon: Int,
        val extras: Bundle = Bundle(),
        val callback: () -> Unit = {}
    )

    /**
     * The empty companion lets extension functions be declared on VideoPlayer.Companion.
     */
    companion object
}
