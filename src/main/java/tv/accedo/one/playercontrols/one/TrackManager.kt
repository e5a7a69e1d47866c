/*
 * Lists, labels, filters, selects and remembers audio and subtitle tracks for a VideoPlayer.
 * Assigning player clears the cached track lists, then either restores saved choices at once if
 * playback is running or waits for the player to report a ready state. getTracks builds each list
 * from the player, labels it, drops excluded tracks and caches the result. restoreTracks and
 * selectTrack read from that cache. restoreTracks matches the saved preferences against the lists
 * and applies them, while selectTrack applies a choice and writes it back to the preferences.
 */
package tv.accedo.one.playercontrols.one

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import tk.ElementFactory
import app.extensions.isLocaleTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import userdata.TrackPreferences
import java.util.Locale

class TrackManager(context: Context) {
    var controlsProperties = OnePlayerControlsProperties()
    private val offLabel = DefaultBindingElement.translate("player.cc.off", "Off")
    private val unknownLabel = DefaultBindingElement.translate("player.cc.unknown", "Unknown")
    private val trackSelector = TrackPreferences(context)
    /**
     * Filtered lists from getTracks, keyed by track type; selectTrack finds labels and ids only
     * here, so an uncached type is treated as no selection.
     */
    private val tracksByType = SparseArray<List<VideoPlayer.TrackFormat>>()

    // Extra subtitle entry that lets the user turn subtitles off.
    private val offTrack by lazy {
        VideoPlayer.TrackFormat(
            -1,
            id = "internal/off",
            trackType = TRACK_TYPE_TEXT,
            language = "EN",
            label = offLabel
        )
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * After restoring, listener removal is posted to the player's view, so it runs after the
     * current callback finishes rather than inside it; one restore per attached player.
     */
    private val restoreRunnable = object : Runnable {
        override fun run() {
            Logger.log("Player is ready, finding preferred tracks to restore if it's possible.")
            restoreTracks()
            player?.view?.post(RemoveListenerRunnable(this@TrackManager))
        }
    }

    private val playerListener = object : VideoPlayer.VideoPlayerListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady && playbackState == STATE_READY && (hasTrackType(TRACK_TYPE_AUDIO) || hasTrackType(TRACK_TYPE_TEXT))) {
                // Repeated ready events within 200 ms cancel the pending restore, so only the last
                // one runs.
                mainHandler.removeCallbacks(restoreRunnable)
                mainHandler.postDelayed(restoreRunnable, 200)
            }
        }
    }

    /**
     * The old player loses the listener before the swap, and the cache is cleared so lists from
     * the old player are never reused.
     */
    var player: VideoPlayer? = null
        set(value) {
            field?.removeListener(playerListener)
            field = value
            tracksByType.clear()

            if (value?.isPlaying == true) {
                restoreTracks()
            } else {
                value?.addListener(playerListener)
            }
        }

    /**
     * Text adds one so the result lines up with getTracks, where the off entry occupies position
     * 0; audio falls back to 0 and other types to -1 when there is no player.
     */
    fun getSelectedTrack(trackType: Int) = when (trackType) {
        TRACK_TYPE_AUDIO -> player?.getSelectedTrack(trackType) ?: 0
        TRACK_TYPE_TEXT -> player?.getSelectedTrack(trackType)?.plus(1) ?: 0
        else -> player?.getSelectedTrack(trackType) ?: -1
    }

    suspend fun getTracks(trackType: Int): List<VideoPlayer.TrackFormat> =
        withContext(Dispatchers.Main) {
            var tracks = player?.getTracks(trackType) ?: listOf()
            tracks.forEach {
                // Each configured label expression is evaluated off the main thread; a blank
                // result falls back to formatTrackLabel.
                val label = withContext(Dispatchers.IO) {
                    if (controlsProperties.trackLabelFormat.isNotBlank()) {
                        DefaultBindingElement
                            .plusElement(ElementFactory.create("track", it))
                            .evaluate(controlsProperties.trackLabelFormat)
                    } else ""
                }
                it.displayText = label.ifBlank { formatTrackLabel(it) }
            }

            val contentItem = player?.contentItem

            // Tracks whose exclusion expression evaluates to exactly "true" are dropped; the
            // filter is skipped when there is no content item.
            if (controlsProperties.isTrackExcluded.isNotBlank() && contentItem != null) {
                DefaultBindingElement
                    .plusElement(contentItem)
                    .let { rootElement ->
                        tracks =
                            tracks.filter { "true" != rootElement.plusElement(ElementFactory.create(
                                    "track",
                                    it
                                ))
                                .evaluate(controlsProperties.isTrackExcluded) }
                    }

            }

            // The off entry is prepended only when subtitle tracks remain after filtering, so an
            // empty list stays empty.
            if (tracks.isNotEmpty() && trackType == TRACK_TYPE_TEXT) {
                tracks = tracks.toMutableList().let {
                    it.add(0, offTrack)
                    it
                }.toList()
            }

            tracksByType.put(trackType, tracks)
            tracks
        }

    /**
     * Example: a text track with no label, language "de" and mime type application/cea-608 gives
     * "German (CC)" under an English default locale; the trim removes the trailing space when no
     * suffix applies.
     */
    fun formatTrackLabel(track: VideoPlayer.TrackFormat): String {
        val text = when {
            track.label.isLocaleTag() -> Locale.forLanguageTag(track.label).displayLanguage
            track.label.isNotBlank() -> track.label
            track.language.isNotEmpty() -> Locale.forLanguageTag(track.language).displayLanguage
            else -> unknownLabel
        }.ifBlank {
            unknownLabel
        }

        val isClosedCaption = if (track.trackType == TRACK_TYPE_TEXT) {
            if (track.mimeType == "application/cea-608") {
                "(CC)"
            } else if (track.externalSubtitle?.kind == "CLOSED_CAPTION") {
                "(CC)"
            } else ""
        } else ""

        return "$text $isClosedCaption".trim()
    }

    fun hasTrackType(trackType: Int): Boolean {
        return (player?.getTrackCount(trackType) ?: 0) > 0
    }

    private class RemoveListenerRunnable(val manager: TrackManager) : Runnable {
        override fun run() {
            manager.player?.removeListener(manager.playerListener)
        }
    }

    /**
     * Runs on IO and reuses non-empty cached lists; getTracks switches to Main itself, and
     * selection happens back on Main.
     */
    fun restoreTracks() = GlobalScope.launch(Dispatchers.IO) {
        val (     textId, textLanguage, textDisplayText) = trackSelector.subtitlePreference()
        val (     audioId, audioLanguage, audioDisplayText) = trackSelector.audioPreference()

        val textTracks = tracksByType[TRACK_TYPE_TEXT]?.takeIf { it.isNotEmpty() } ?: getTracks(TRACK_TYPE_TEXT)
        val audioTracks =  tracksByType[TRACK_TYPE_AUDIO]?.takeIf { it.isNotEmpty() } ?: getTracks(TRACK_TYPE_AUDIO)

        val textTrack = findBestMatch(textId, textLanguage, textDisplayText, textTracks)
        val audioTrack = findBestMatch(audioId, audioLanguage, audioDisplayText, audioTracks)

        withContext(Dispatchers.Main) {
            textTrack?.let {
                selectTrack(TRACK_TYPE_TEXT, it.index)
            }
            audioTrack?.let {
                selectTrack(TRACK_TYPE_AUDIO, it.index)
            }
        }
    }

    /**
     * An audio index not in the cached list clears the audio preference; for text, the off entry
     * or an unknown index clears the subtitle preference.
     */
    fun selectTrack(trackType: Int, index: Int) {
        player?.setSelectedTrack(trackType, index)
        val selectedTrack = tracksByType[trackType]?.find { it.index == index }
        Logger.log("Selected track: $selectedTrack")
        when (trackType) {
            TRACK_TYPE_AUDIO -> {
                selectedTrack?.let {
                    trackSelector.setAudio(it.id, it.language, it.displayText)
                } ?: run {
                    trackSelector.clearAudio()
                }
            }

            TRACK_TYPE_TEXT -> {
                if (selectedTrack?.id == offTrack.id || selectedTrack == null) {
                    trackSelector.clearSubtitle()
                } else {
                    trackSelector.setSubtitle(
                        selectedTrack.id,
                        selectedTrack.language,
                        selectedTrack.displayText
                    )
                }
            }
        }
    }

    /**
     * Returns null when the preference is entirely empty or there are no tracks. Otherwise it
     * tries exact id, then display text ignoring case, then language ignoring case, then display
     * text equal to the language's display name. Ids starting with "index/" skip the id step, so a
     * saved "index/2" is matched by text or language only.
     */
    private fun findBestMatch(
        id: String,
        language: String,
        displayText: String,
        tracks: List<VideoPlayer.TrackFormat>
    ): VideoPlayer.TrackFormat? {
        Logger.log("Track count: ${tracks.size}, finding good match for: $id, $language, $displayText")
        if (id.isNotEmpty() || language.isNotEmpty() || displayText.isNotEmpty()) {
            if (tracks.isNotEmpty()) {
                val track = if (id.startsWith("index/")) null else {
                    tracks.firstOrNull { it.id == id }
                } ?: tracks.firstOrNull { it.displayText.equals(displayText, ignoreCase = true) }
                ?: tracks.firstOrNull { it.language.equals(language, ignoreCase = true) }
                ?: tracks.firstOrNull {
                    it.displayText == Locale(language).displayLanguage
                }
                Logger.log("Candidate track to select: $track")

                return track
            }
        }

        return null
    }

    companion object {
        /**
         * Codes compared with the track types and playback state the player reports.
         */
        private const val TRACK_TYPE_AUDIO = 1
        private const val TRACK_TYPE_TEXT = 3
        private const val STATE_READY = 3
    }
}
