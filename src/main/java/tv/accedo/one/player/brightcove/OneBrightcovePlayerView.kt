/*
 * Plays media through Brightcove's ExoPlayer-based video view and adapts it to the app's player
 * and player-controls interfaces. setMedia resolves a Brightcove Video from the offline catalog,
 * then the online catalog, then by building one from the selected stream; it loads that video,
 * updates media-session metadata and registers per-load handlers for source and video events. A
 * catch-all event listener, installed in finishInitialization, turns Brightcove event types into
 * state and error callbacks for playerListeners, and schedules a delayed reload when a stream
 * error hits a live stream. Subtitles are merged into the video's captionSources property and are
 * reported as text tracks only after the first didPlay event. Key presses on the controls view
 * trigger fixed-offset seeks when trickplay is on and no ad is playing.
 */
package tv.accedo.one.player.brightcove

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.Pair
import android.util.Size
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.brightcove.player.captioning.BrightcoveCaptionFormat
import com.brightcove.player.captioning.LoadCaptionsService
import com.brightcove.player.controller.BrightcoveClosedCaptioningController
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.OfflineCatalog
import com.brightcove.player.event.Emits
import com.brightcove.player.event.Event
import com.brightcove.player.event.ListensFor
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

import com.farmjournalradio.my.farm.radio.R
import app.res.ids.currentWindow
import app.res.ids.findOfflineVideoById
import app.res.ids.findVideoById
import app.res.ids.isGeoBlocked
import app.res.ids.isStreamError
import app.res.ids.toBrightcoveVideo

import captions.OneLoadCaptionsService

import app.plugins.VideoPlayerControls as Player

import app.extensions.isAnyAdsBeingPlayed
import app.extensions.isSeekKey
import app.extensions.selectLowestResolutionStream

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

import logging.Logger

import parser.PageResponseParser

import tv.accedo.one.core.model.content.Advertisement
import tv.accedo.one.core.model.content.AdvertisementVastVmap
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PlaybackDescriptor.PlaybackInfo
import tv.accedo.one.core.model.content.Subtitle
import tv.accedo.one.core.model.content.VideoStream
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer


/**
 * Brightcove Player implementation of [VideoPlayer] and [Player] interfaces.
 * Inherits BrightcoveExoPlayerVideoView class to make use of all Brightcove provided capabilities.
 */
@ListensFor(
    events = [
        "*",
        "didSetVideo", "didSetSource",
        "didHideMediaControls",
        "didShowMediaControls",
        "seekbarDraggingProgress",
        "seekbarDraggingStop"
    ]
)
/**
 * Declares the event this view emits itself from its seekbarDraggingProgress handler, so a drag
 * made outside touch mode is followed by a drag-stop event.
 */
@Emits(events = ["seekbarDraggingStop"])
open class OneBrightcovePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BrightcoveExoPlayerVideoView(context, attrs, defStyleAttr), VideoPlayer, Player, VideoAds.AdListener {

    override val name = "Brightcove Player"
    override val version = "8.2.3"

    /** List of listeners to [VideoPlayer] events. */
    override val playerListeners: MutableSet<VideoPlayer.VideoPlayerListener> = mutableSetOf()

    /** List of listeners to [Player] events. */
    val controlsListeners: MutableSet<Player.PlayerListener> = mutableSetOf()

    /** Currently prepared playlist item and stream. Also used to restart playback after errors. */
    var currentPlaybackInfo: PlaybackInfo? = null

    /** Currently prepared playlist item and stream. */
    var currentContentItem: ContentItem? = null

    /** Currently prepared video stream. */
    var currentVideoStream: VideoStream? = null

    /**
     * Setting true attaches a BrightcoveMediaController with the custom layout and registers
     * listeners that forward controller visibility to controlsListeners. Setting false detaches
     * the controller. The listeners are added on every true assignment.
     */
    var mediaControlsEnabled = false
        set(value) {
            field = value
            if (value) {
                setMediaController(BrightcoveMediaController(this, R.layout.layout_accedo_media_controller))
                super<BrightcoveExoPlayerVideoView>.addListener("didHideMediaControls") {
                    controlsListeners.forEach { it.onControllerVisibilityChanged(false) }
                }
                super<BrightcoveExoPlayerVideoView>.addListener("didShowMediaControls") {
                    controlsListeners.forEach { it.onControllerVisibilityChanged(true) }
                }
                super<BrightcoveExoPlayerVideoView>.addListener("seekbarDraggingProgress") {
                    // In touch mode the drag is left to run. With keys or a D-pad, each progress
                    // event is turned at once into a stop event.
                    if (isInTouchMode) return@addListener
                    eventEmitter.emit("seekbarDraggingStop")
                }
            } else {
                // The cast to a nullable BrightcoveMediaController picks the setMediaController
                // overload that takes that type.
                setMediaController(null as BrightcoveMediaController?)
            }
        }

    /** @see OneBrightcovePlayerView.dispatchKeyEvent */
    var shouldSeekFirst = false

    /**
     * Ad plugins that have this view as their listener. dispatchKeyEvent checks them to block
     * seeking while any ad plays.
     */
    private var videoAds: List<VideoAds>? = null
    /**
     * Runtime configuration from setPlayerConfiguration. setMedia falls back to its analytics
     * account id when the stream carries none.
     */
    private var properties = OneBrightcoveProperties()

    /** Optional IMA CSAI extension, looked up by reflection so the plugin may be left out. */
    private val videoAdsImaCsai: OneBrightcoveImaLoader? = try {
        // Loads the extension class by name and reads its static FACTORY field. A value that is
        // not a Factory throws ClassCastException, which is caught along with any other Throwable
        // and logged, leaving this field null. A factory that is found is asked to create a loader
        // bound to this view.
        Class.forName(EXTENSION_BC_IMA_CSAI).getDeclaredField("FACTORY").get(null) as? OneBrightcoveImaLoader.Factory
            ?: throw ClassCastException(
                "Cannot cast $EXTENSION_BC_IMA_CSAI to ${OneBrightcoveImaLoader.Factory::class.java.simpleName}."
            )
    } catch (e: Throwable) {
        Logger.info("Plugin extension not available: $EXTENSION_BC_IMA_CSAI")
        null
    }?.also {
        Logger.info("Plugin extension found: $EXTENSION_BC_IMA_CSAI")
    }?.create(this)

    /**
     * Created once per view. The session is marked active here, and again on attach and on each
     * didSetSource; it is deactivated on detach.
     */
    private val mediaSessionConnector: MediaSessionConnector =
        MediaSessionConnector(MediaSessionCompat(context, "accedo_media_session").apply { isActive = true }).apply {
            // The ExoPlayer may not exist yet at construction, in which case no player is bound
            // here. The didSetSource handler in setMedia binds it later.
            exoPlayer?.let { setPlayer(PlayWhenReadyForwarder(it, this@OneBrightcovePlayerView)) }
        }

    /**
     * Gates the key-driven seeks in dispatchKeyEvent. setTrickPlayEnabled sets it and updates the
     * controller buttons.
     */
    var isTrickplayEnabled: Boolean = true

    /** Set once playback has started, after which all subtitles are available. */
    private var areAllSubtitlesReady = false

    /**
     * Tokens returned by eventEmitter.on for the handlers registered in setMedia. They stay -1
     * until the first load and let the next load remove the earlier handlers.
     */
    private var didSetSourceToken = -1
    private var didSetVideoToken = -1

    /**
     * Without attributes, finishInitialization is called from here. With attributes, this block
     * only reads the bcMediaControlsEnabled flag and does not call finishInitialization.
     */
    init {
        if (attrs == null) {
            finishInitialization()
        } else {
            context.obtainStyledAttributes(attrs, R.styleable.OneBrightcovePlayerView, defStyleAttr, 0).apply {
                // Falls back to the property's current value, which is false at this point.
                mediaControlsEnabled = getBoolean(R.styleable.OneBrightcovePlayerView_bcMediaControlsEnabled, mediaControlsEnabled)
            }.recycle()
        }
    }

    /**
     * Swaps the controller's caption loader for OneLoadCaptionsService, then installs the
     * catch-all event listener that feeds playerListeners.
     */
    final override fun finishInitialization() {
        super.finishInitialization()

        // Replace captions service
        setCaptionService(
            brightcoveClosedCaptioningController,
            OneLoadCaptionsService(brightcoveClosedCaptioningController.eventEmitter, context.contentResolver)
        )

        // Maps each Brightcove event type to a play flag and a numeric state for every registered
        // listener. For example, bufferingStarted gives (true, 2) and didPause gives (false, 3).
        // Event types not listed produce no callback.
        super<BrightcoveExoPlayerVideoView>.addListener("*") { event: Event ->
            Logger.debug("BrightCove event = ${event.type}, prop: ${event.properties}")
            if (event.type == "didPlay") {
                // Nothing in this class resets this flag, so after the first didPlay it stays true
                // for the life of the view.
                areAllSubtitlesReady = true
            }
            // Removing any pending restart before posting a new one means a burst of stream errors
            // within 500 ms yields a single restart. Listeners are not told about these errors.
            if (event.isStreamError() && isLive) {
                Logger.warn("Behind live window error has been detected. Restarting media...")
                removeCallbacks(restartMediaRunnable)
                postDelayed(restartMediaRunnable, 500L)
            } else {
                playerListeners.forEach { listener ->
                    when (event.type ?: return@forEach) {
                        "readyToPlay", "didPlay", "didResumeContent", "bufferingCompleted" ->
                            listener.onPlayerStateChanged(true, 3)
                        "didPause", "didStop" ->
                            listener.onPlayerStateChanged(false, 3)
                        "bufferingStarted" ->
                            listener.onPlayerStateChanged(true, 2)
                        "completed" -> {
                            clear()
                            listener.onPlayerStateChanged(false, 4)
                        }
                        "error" -> if (!event.isGeoBlocked()) {
                            listener.onPlayerStateChanged(false, 1)
                            // The exception message comes from the event's errorMessage property;
                            // when that property is absent, the message is null.
                            listener.onPlayerError(RuntimeException(event.properties?.get("errorMessage")?.toString()))
                        }
                        "seekTo" ->
                            listener.onPlayerStateChanged(true, 5)
                        "didSeekTo" ->
                            listener.onPlayerStateChanged(true, 6)
                    }
                }
            }
        }
    }

    override suspend fun setMedia(
        playbackInfo: PlaybackInfo,
        contentItem: ContentItem?,
        autoplay: Boolean,
        startTime: Long,
        mediaMetadata: VideoAds.MediaMetadata?
    ) {
        // Picks the stream through selectLowestResolutionStream, limited to DASH, HLS and MP4
        // types.
        val selectedStream = playbackInfo.selectLowestResolutionStream(
            listOf(VideoStream.StreamType.DASH, VideoStream.StreamType.HLS, VideoStream.ContainerType.MP4)
        )
        // The account id comes from the stream extras first, then from the configured analytics
        // account, and otherwise is an empty string.
        val accountId = selectedStream?.extras?.accountId ?: properties.analytics?.accountId ?: ""
        // look for video in offline catalog first
        var video: Video? = findOfflineVideoById(accountId, contentItem?.id)
        // The offline lookup needs only the content item id. The online lookup further down needs
        // an account id, a policy key and a video id in the stream extras.
        if (video != null) {
            Logger.info("Found video in offline catalog: $video")
        } else {
            // look for video in online catalog
            video = selectedStream?.findVideoById()?.also {
                Logger.info("Found video in online catalog: $it")
                // Subtitles from playbackInfo are merged into the catalog video. The didSetSource
                // handler merges them again into whatever video is current; entries whose URL is
                // already present are skipped.
                it.addSubtitles(playbackInfo.subtitles)
            }
        }
        if (video == null) {
            if (selectedStream != null) {
                // Last resort: builds a video from the stream itself. The analytics account is set
                // only on this path.
                video = selectedStream.toBrightcoveVideo(contentItem)
                if (video != null) {
                    Logger.info("Manually created video based on videoStream object: $video")
                    analytics.apply {
                        account = accountId
                    }
                }
            }
        }
        // With no video, every listener gets an error and clearMedia releases the player and
        // empties the playlist.
        if (video == null) {
            Logger.warn("Brightcove video not found based on PlaybackInfo object, neither in offline and online catalog.")
            playerListeners.forEach {
                it.onPlayerError(IllegalArgumentException("No supported streams inside PlaybackInfo object. Not starting playback."))
            }
            clearMedia()
            return
        }
        // Clearing before adding leaves the new video as the only playlist entry. The current*
        // fields are updated afterwards, and restartMedia reads them back.
        this@OneBrightcovePlayerView.clear()
        this@OneBrightcovePlayerView.add(video)
        currentPlaybackInfo = playbackInfo
        currentVideoStream = selectedStream
        currentContentItem = contentItem

        val dataSourceFactory = exoPlayerVideoDisplay?.dataSourceFactory
        // Both timeouts become 30000 ms, but only when the display's factory is a
        // DefaultHttpDataSource.Factory, whose setters change the factory in place. The duration
        // in the metadata below is converted from seconds to milliseconds: 90 becomes 90000, and a
        // missing duration becomes 0.
        val timeoutFactory = (dataSourceFactory as? DefaultHttpDataSource.Factory)?.setConnectTimeoutMs(30000)?.setReadTimeoutMs(30000)
        if (timeoutFactory == null) {
            Logger.warn("DataSourceFactory not found to increase the connection and read timeout.")
        }

        // Update long form metadata for [MediaSession] integration
        mediaSessionConnector.mediaSession.setMetadata(MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, contentItem?.id)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, contentItem?.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, contentItem?.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, contentItem?.description)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, contentItem?.videoDuration?.let { it.toLong() * 1000 } ?: 0L)
            .build())

        // startTime is used only with autoplay. It is in milliseconds and is cast to Int, so 30000
        // starts playback 30 seconds in, while values above Int.MAX_VALUE do not fit.
        if (autoplay) {
            start()
            if (startTime > 0L) seekTo(startTime.toInt())
        }

        // Only the first VAST/VMAP advertisement whose type is in VAST_TYPES is passed on, and
        // only when the IMA extension was loaded.
        playbackInfo.advertisements
            .filterIsInstance(AdvertisementVastVmap::class.java)
            .find { Advertisement.VAST_TYPES.contains(it.type) }
            ?.let { videoAdsImaCsai?.setupVastMap(it.url) }

        // Listeners from an earlier call to setMedia are removed before the new ones are added.
        eventEmitter.off("didSetSource", didSetSourceToken)
        eventEmitter.off("didSetVideo", didSetVideoToken)
        didSetSourceToken = eventEmitter.on("didSetSource") {
            // Binds the media session to the player that serves the new source, wrapped so that
            // play and pause commands from the session reach playerListeners. With no ExoPlayer,
            // the player is unbound.
            mediaSessionConnector.setPlayer(exoPlayer?.let { PlayWhenReadyForwarder(it, this@OneBrightcovePlayerView) })
            mediaSessionConnector.mediaSession.isActive = true

            // Reads currentVideo when the source is set, so the merge also covers videos found in
            // the offline catalog.
            currentVideo.addSubtitles(playbackInfo.subtitles)
        }
        didSetVideoToken = eventEmitter.on("didSetVideo") {
            // Disable all text tracks.
            post { setSelectedTrack(C.TRACK_TYPE_TEXT, -1) }
        }
    }

    /**
     * Forgets the current item and stream, releases the ExoPlayer and empties the playlist. A
     * restart scheduled before this finds no playback info and does nothing.
     */
    override fun clearMedia() {
        currentPlaybackInfo = null
        currentVideoStream = null
        currentContentItem = null
        exoPlayer?.release()
        clear()
    }

    override fun show() {
        mediaController.show()
    }

    override fun hide() {
        mediaController.hide()
    }

    override fun seekToLive() {
        super.seekToLive()
    }

    /**
     * Reports false when the display is not ExoPlayer-based.
     */
    override val isLive: Boolean
        get() = exoPlayerVideoDisplay?.isLive ?: false

    /**
     * Rewind buttons are removed from the layout with GONE, while the play button becomes
     * INVISIBLE and keeps its space.
     */
    override fun setTrickPlayEnabled(isTrickplayEnabled: Boolean) {
        this.isTrickplayEnabled = isTrickplayEnabled
        val visibility = if (isTrickplayEnabled) View.VISIBLE else View.GONE
        mediaController?.findViewById<View>(R.id.rewind_btn)?.apply {
            setVisibility(visibility)
        }
        mediaController?.findViewById<View>(R.id.rew)?.apply {
            setVisibility(visibility)
        }
        mediaController?.findViewById<View>(R.id.play)?.apply {
            setVisibility(if (isTrickplayEnabled) View.VISIBLE else View.INVISIBLE)
        }
    }

    /**
     * These listeners receive controller visibility changes from the handlers registered in
     * mediaControlsEnabled.
     */
    override fun addListener(listener: Player.PlayerListener) {
        controlsListeners += listener
    }

    override fun removeListener(listener: Player.PlayerListener) {
        controlsListeners -= listener
    }

    /**
     * Returns null unless the account id, policy key and video id are all non-blank. Otherwise it
     * queries the Edge Playback API catalog with that policy key.
     */
    private suspend fun VideoStream.findVideoById(): Video? {
        val accountId = extras?.accountId
        val policyKey = extras?.playerPolicyKey
        val videoId = extras?.videoId
        if (accountId.isNullOrBlank() || policyKey.isNullOrBlank() || videoId.isNullOrBlank()) return null
        val catalog = Catalog.Builder(eventEmitter, accountId)
            .setBaseURL("https://edge.api.brightcove.com/playback/v1")
            .setPolicy(policyKey)
            .build()
        return catalog.findVideoById(videoId)
    }

    /**
     * Looks the video up by content item id among downloads stored under
     * filesDir/brightcoveDownloads. The account id may be the empty string that setMedia falls
     * back to.
     */
    private suspend fun findOfflineVideoById(accountId: String?, videoId: String?): Video? {
        if (videoId.isNullOrBlank()) return null
        val offlineCatalog = OfflineCatalog.Builder(context, eventEmitter, accountId)
            .setBaseURL("https://edge.api.brightcove.com/playback/v1")
            .setDownloadFileCreator { File(context.filesDir, "brightcoveDownloads") }
            .build()
        return offlineCatalog.findOfflineVideoById(videoId)
    }

    /**
     * A config that cannot be decoded resets properties to defaults instead of keeping the
     * previous value. Whichever value results is logged.
     */
    override fun setPlayerConfiguration(playerConfig: JsonElement) {
        try {
            properties = PageResponseParser.json.decodeFromJsonElement(OneBrightcoveProperties.serializer(), playerConfig)
        } catch (e: Exception) {
            Logger.warn("Brightcove player config is invalid format. Failed to extract and set account id: \n$playerConfig")
            properties = OneBrightcoveProperties()
        } finally {
            Logger.info("Brightcove player runtime configuration: $properties")
        }
    }

    override val playerConfiguration: Any get() = properties

    /**
     * Controls properties are accepted and ignored.
     */
    override fun setControlsProperties(properties: JsonElement?) = Unit

    override val view: View get() = this

    override val frameRate
        get() = exoPlayerVideoDisplay?.videoFormat?.frameRate ?: 0f

    /**
     * Converts bits per second to kilobits per second by integer division, so 2,500,000 becomes
     * 2500. It reports 0 when no video format is known.
     */
    override val averageBitrate
        get() = (exoPlayerVideoDisplay?.videoFormat?.averageBitrate?.toLong() ?: 0L) / 1000L

    override val bitrate
        get() = (exoPlayerVideoDisplay?.videoFormat?.bitrate?.toLong() ?: 0L) / 1000L

    override val size get() = Size(width, height)

    /**
     * Reports 0 until both the ExoPlayer and the playback object exist.
     */
    override fun getBufferPercentage(): Int =
        if (exoPlayer != null && playback != null) playback.bufferPercentage else 0

    override val mediaSession: MediaSessionCompat get() = mediaSessionConnector.mediaSession

    override val maxScaleFactor get() = 1f

    /**
     * Volume is sent as a setVolume event with a volume property rather than set on the player
     * directly.
     */
    override fun setMediaVolume(volume: Float) {
        eventEmitter?.emit("setVolume", mapOf("volume" to volume))
    }

    override val playbackInfo: PlaybackInfo? get() = currentPlaybackInfo

    override val videoStream get() = currentVideoStream

    override val contentItem get() = currentContentItem

    /**
     * Detaches this view from the previous ad plugins before it attaches to the new ones, so no
     * old plugin keeps calling onAdEvent. Passing null just detaches.
     */
    override fun setVideoAds(videoAds: List<VideoAds>?) {
        this.videoAds?.forEach { it.removeListener(this) }
        this.videoAds = videoAds
        videoAds?.forEach { it.addListener(this) }
    }

    /**
     * Only this same instance is accepted; any other player, including null, throws.
     */
    override fun setVideoPlayer(player: VideoPlayer?) {
        if (player != this) {
            throw UnsupportedOperationException(
                "OneBrightcovePlayerView does not support setting a different player, as it is already a Player itself."
            )
        }
    }

    /**
     * Each call replaces the whole set of custom actions on the media session.
     */
    override fun setMediaSessionCustomActions(actions: List<VideoPlayer.MediaSessionCustomAction>) {
        mediaSessionConnector.setCustomActionProviders(*actions.map { CustomActionAdapter(it) }.toTypedArray())
    }

    /**
     * Uses the duration of the current timeline window in milliseconds when an ExoPlayer is
     * present; otherwise it falls back to the superclass value.
     */
    override fun getDuration() = exoPlayer?.currentWindow?.durationMs?.toInt() ?: super.getDuration()

    override fun getDurationLong() = exoPlayer?.currentWindow?.durationMs ?: super.getDurationLong()

    override val currentUnixTimeMs get() = exoPlayer?.currentWindow?.currentUnixTimeMs ?: 0L

    override val windowStartTimeMs get() = exoPlayer?.currentWindow?.windowStartTimeMs ?: 0L

    /**
     * Text tracks are counted only after the first didPlay. Every other track type reports 0.
     */
    override fun getTrackCount(trackType: Int) =
        if (trackType == C.TRACK_TYPE_TEXT && areAllSubtitlesReady) currentVideo?.closedCaptions?.size
            ?: 0 else 0

    /**
     * Builds one text track for each caption source, in list order, with the id "index/N" and an
     * uppercase language. The label falls back to the matching Subtitle's label when the caption
     * label equals its language. For example, label "en" with language "en" and a subtitle
     * labelled "English" gives "English".
     */
    override fun getTracks(trackType: Int): List<VideoPlayer.TrackFormat> {
        val tracks = mutableListOf<VideoPlayer.TrackFormat>()
        if (trackType == C.TRACK_TYPE_TEXT) {
            if (!areAllSubtitlesReady) {
                return emptyList()
            }
            currentVideo?.closedCaptions?.forEachIndexed { index, pair ->
                val path = pair.first.toString()
                val format = pair.second
                // Caption sources are matched to subtitles from playbackInfo by comparing the URI
                // string with the subtitle URL.
                val subtitle = currentPlaybackInfo?.subtitles?.find { it.url == path }
                tracks.add(
                    VideoPlayer.TrackFormat(
                        index,
                        "index/$index",
                        trackType,
                        format.language().uppercase(),
                        (if (format.label() == format.language()) null else format.label())
                            ?: subtitle?.label ?: "",
                        format.type() ?: subtitle?.type?.toMimeType() ?: "",
                        format,
                        subtitle
                    )
                )
            }
        }
        return tracks.toList()
    }

    /**
     * Returns the index of the caption whose language equals the saved captioning_locale
     * preference, which defaults to the device language. For example, with preference "es" and
     * captions [en, es], it returns 1. It returns -1 when captions are missing or disabled, or
     * when no language matches.
     */
    override fun getSelectedTrack(trackType: Int) = when {
        trackType == C.TRACK_TYPE_TEXT && currentVideo != null &&
                closedCaptioningController.checkIfCaptionsExist(currentVideo) &&
                closedCaptioningController.isCaptioningEnabled -> {
            val localeCode =
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "captioning_locale",
                    (Locale.getDefault().language)
                )
            val track = currentVideo?.closedCaptions?.withIndex()?.find {
                (_, pair) -> pair.second.language() == localeCode
            }
            track?.index ?: -1
        }
        else -> -1
    }

    override fun setSelectedTrack(trackType: Int, trackIndex: Int) {
        if (trackType == C.TRACK_TYPE_TEXT) {
            // This is the value the didSetVideo handler passes for each new video.
            if (trackIndex == -1) {
                // Disable all text tracks
                closedCaptioningController.saveClosedCaptioningState(false)
                closedCaptioningController.setLocaleCode(null)
            } else {
                closedCaptioningController.selectCaptions(trackIndex + 1) // Caption indices are offset by one
            }
        }
    }

    /**
     * Sits between the media session and the ExoPlayer, so play and pause requests from the
     * session notify playerListeners before they reach the player.
     */
    private class PlayWhenReadyForwarder(player: ExoPlayer,
                                         private val view: OneBrightcovePlayerView):
            ForwardingPlayer(player) {

        override fun setPlayWhenReady(playWhenReady: Boolean) {
            view.playerListeners.forEach { listener ->
                listener.onPlayerStateChanged(playWhenReady, 3)
            }
            super.setPlayWhenReady(playWhenReady)
        }
    }

    /**
     * Builds the session action from the action's id, name and icon. On invocation it runs the
     * callback and ignores the incoming action string and extras.
     */
    private class CustomActionAdapter(val action: VideoPlayer.MediaSessionCustomAction):
            MediaSessionConnector.CustomActionProvider {

        override fun getCustomAction(player: com.google.android.exoplayer2.Player): PlaybackStateCompat.CustomAction {
            return PlaybackStateCompat.CustomAction.Builder(action.action, action.name, action.icon).build()
        }

        override fun onCustomAction(player: com.google.android.exoplayer2.Player, action: String, extras: Bundle?) {
            this.action.callback()
        }
    }

    /**
     * This is null when the display is not ExoPlayer-based, which makes the dependent getters fall
     * back to defaults.
     */
    private val exoPlayerVideoDisplay: ExoPlayerVideoDisplayComponent?
        get() = videoDisplay as? ExoPlayerVideoDisplayComponent

    private val exoPlayer
        get() = exoPlayerVideoDisplay?.exoPlayer

    /**
     * Custom media restart logic for Brightcove player.
     */
    private fun restartMedia() =
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.Main) {
            // Both the playback info and the content item are needed; if either is null, the
            // restart is skipped. This is stricter than setMedia, which accepts a null content
            // item.
            val playbackInfo = currentPlaybackInfo ?: return@launch
            val contentItem = currentContentItem ?: return@launch
            // Stops playback and loads the same item again with autoplay. This runs in a coroutine
            // because setMedia suspends, and it is skipped when the view has no lifecycle owner.
            stopPlayback()
            setMedia(playbackInfo, contentItem, true)
        }

    /**
     * A single Runnable instance, so removeCallbacks in the event listener can cancel a restart
     * that is still pending.
     */
    private val restartMediaRunnable = Runnable { restartMedia() }

    override val hideTimeout get() = 3000L

    /**
     * Reacts to every ad event type. While no ad plays, the controller shows with a 3000 ms
     * auto-hide. During ads it hides with a 1 ms timeout.
     */
    override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
        if(!videoAds.isAdsBeingPlayed) {
            brightcoveMediaController?.apply {
                setShowHideTimeout(3000)
                show()
            }
        } else {
            brightcoveMediaController?.apply {
                setShowHideTimeout(1)
                hide()
            }
        }
    }

    /**
     * The media session is active only while the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mediaSessionConnector.mediaSession.isActive = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaSessionConnector.mediaSession.isActive = false
    }

    /**
     * Replaces the controller's private loadCaptionsService field through reflection. If the SDK
     * lacks that field, the lookup throws from finishInitialization.
     */
    private fun setCaptionService(controller: BrightcoveClosedCaptioningController, service: LoadCaptionsService) {
        BrightcoveClosedCaptioningController::class.java.getDeclaredField("loadCaptionsService")
            .apply { isAccessible = true }
            .set(controller, service)
    }

    private fun Video.addSubtitles(list: List<Subtitle>) = apply {
        // New subtitles are added to any existing caption sources, and entries with a null URI are
        // dropped afterwards. Subtitles whose URL is already present are skipped.
        val capSources = properties["captionSources"] as? ArrayList<Pair<Uri, BrightcoveCaptionFormat>> ?: ArrayList()
        // For example, if the existing sources hold a.vtt and the list has a.vtt and b.vtt, only
        // b.vtt is added.
        list.filter { sub -> capSources.none { it.first?.toString() == sub.url } }.forEach {
            capSources.add(Pair.create(Uri.parse(it.url), BrightcoveCaptionFormat.createCaptionFormat(it.type.toMimeType(), it.languageCode, it.label)))
        }
        properties["captionSources"] = capSources.filter { it.first != null }
    }

    /**
     * Reads the same captionSources property that addSubtitles writes. It is null when the video
     * has none.
     */
    private val Video.closedCaptions get() = properties["captionSources"] as? List<Pair<Uri, BrightcoveCaptionFormat>>

    /**
     * The superclass handles the key first. Seeking happens only when controls are enabled, the
     * key is released, trickplay is on and shouldSeekFirst holds. shouldSeekFirst is recomputed
     * from each key only while the controller is hidden.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val isHandled = super.dispatchKeyEvent(event)
        if (!mediaControlsEnabled) return isHandled
        if (brightcoveMediaController?.isShowing != true) {
            shouldSeekFirst = event.isSeekKey()
        }
        if (event.action != KeyEvent.ACTION_UP || !shouldSeekFirst || !isTrickplayEnabled) return isHandled
        // Rewind, L2 and D-pad left seek back 5000 ms; fast-forward, R2 and D-pad right seek
        // forward 10000 ms. For example, at 60000 ms a released D-pad right seeks to 70000.
        val seekOffset = when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_BUTTON_L2,
            KeyEvent.KEYCODE_DPAD_LEFT ->
                -DEFAULT_SEEK_BACKWARD_MS.toInt()
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_BUTTON_R2,
            KeyEvent.KEYCODE_DPAD_RIGHT ->
                DEFAULT_SEEK_FORWARD_MS.toInt()
            else ->
                return isHandled
        }
        // No seek while any ad plays, and the superclass result is returned unchanged.
        if (videoAds.isAnyAdsBeingPlayed()) return isHandled
        seekTo(currentPosition + seekOffset)
        // Focus returns to this view after the seek bar's pending work, and the key is reported as
        // consumed.
        brightcoveMediaController?.brightcoveSeekBar?.post { this@OneBrightcovePlayerView.requestFocus() }
        return true
    }

    companion object {

        /**
         * A static field, so it can be read with getDeclaredField("FACTORY").get(null), the same
         * pattern used for the IMA extension. Each call creates a new view: controls have media
         * controls enabled, and plain players do not.
         */
        @JvmField
        val FACTORY: Any = object : VideoPlayer.PlayerFactory,
            Player.ControlsFactory {
            override fun createControls(context: Context): Player =
                OneBrightcovePlayerView(context).apply { mediaControlsEnabled = true }
            override fun createPlayer(context: Context): VideoPlayer =
                OneBrightcovePlayerView(context).apply { mediaControlsEnabled = false }
        }

        /** Backward seek in milliseconds*/
        const val DEFAULT_SEEK_BACKWARD_MS = 5000L
        /** Forward seek in milliseconds*/
        const val DEFAULT_SEEK_FORWARD_MS = 10000L

        /**
         * Class name looked up at runtime when the view is constructed; if it is absent, the IMA
         * field stays null.
         */
        const val EXTENSION_BC_IMA_CSAI = "tv.accedo.one.player.brightcove.imacsai.OneBrightcoveImaCsai"
    }
}
