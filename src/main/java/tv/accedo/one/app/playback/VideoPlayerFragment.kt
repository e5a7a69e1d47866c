/*
 * Hosts video playback: it creates a player through the plugin loader, stacks the player, controls
 * and ad views in the root frame, and plays each playback descriptor the view model publishes once
 * setVideo is called with the navigation arguments. Each descriptor goes through play, which picks
 * a start position, adds ad and consent values to the shared DefaultBindingElement, evaluates
 * stream and ad URLs against it, and hands the media to the player. Player callbacks drive error
 * dialogs, keep-screen-on and end-of-stream handling, where the binge-watching or up-next overlay
 * may take over first. Back press, dialog dismissal, view destruction and stream end all reach
 * triggerPlaybackEnded, whose flag lets it report to onPlaybackEnded once per view.
 */
package tv.accedo.one.app.playback

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.activity.addCallback
import androidx.navigation.fragment.navArgs
import app.api.NetworkResult
import app.databinding.VideoPlayerFragmentBinding
import app.extensions.PipUtils
import app.extensions.PipUtils.relaunchFromPip
import app.extensions.ViewUtils
import app.extensions.buildPlayerInfo
import app.extensions.ignoreResult
import app.repository.ConfigRepository
import app.repository.PlaybackItem
import app.ui.extensions.awaitResourceError
import app.ui.extensions.showChildMessageDialog
import consent.ConsentManager
import consent.toConsentString
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger
import playerscreen.FragmentActivityDependent
import playerscreen.PlaybackOverCellular
import videoplayer.ContentMapper
import videoplayer.VideoPlayerFragmentArgs
import app.player.PluginLoader
import app.userdata.PreferencesDataStore
import tk.ElementFactory
import tv.accedo.one.app.dialogs.OneDialogFragment
import tv.accedo.one.app.dialogs.OneDialogFragment.Companion.isLoginOrSubscribeResult
import tv.accedo.one.app.playback.features.BingeWatchingOverlay as BingeWatching
import tv.accedo.one.app.playback.features.KeyPressToaster as KeyEventVisualiser
import tv.accedo.one.app.playback.features.OnAir
import tv.accedo.one.app.playback.features.PauseScreenAds
import tv.accedo.one.app.playback.features.PlaybackFlow
import tv.accedo.one.app.playback.features.StillWatching
import tv.accedo.one.app.playback.features.UpNextController as UpNext
import tv.accedo.one.app.playback.features.WatchHistoryTracker
import tv.accedo.one.app.playback.features.WatchNext
import tv.accedo.one.app.playback.features.WatchNextManager
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.AdvertisementVastVmap
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PlaybackDescriptor.PlaybackInfo
import tv.accedo.one.core.model.content.PlaybackDescriptor.PlaybackInfo.Companion.isServerSideAdInsertion
import tv.accedo.one.core.model.content.VideoStream
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.app.playback.MediaSessionReceiver as PlaybackActionReceiver

/**
 * Receives player events as a VideoPlayerListener and reports to its host only through the
 * nullable callback properties below.
 */
class VideoPlayerFragment :
    FragmentActivityDependent(),
    VideoPlayer.VideoPlayerListener {
    /**
     * The injected fields are read in onViewCreated, so they must be set before then; reading a
     * lateinit field early throws.
     */
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var consentManagementFactory: ConsentManager

    @Inject
    lateinit var pluginFactory: PluginLoader

    @Inject
    lateinit var preferencesDataStore: PreferencesDataStore

    @Inject
    lateinit var analytics: OneAnalytics

    /**
     * Lambda that will be invoked with an error code and a message when playback fails
     */
    var onError: ((String, String) -> Unit)? = null

    /**
     * Invoked at most once per view, from triggerPlaybackEnded, with the next item's id and type,
     * or two nulls when nothing should follow.
     */
    var onPlaybackEnded: ((String?, String?) -> Unit)? = null

    /**
     * Invoked from play with the player and request before any media is set on the player.
     */
    var onPlaybackReady: ((PluginLoader.Player, PlaybackItem) -> Unit)? = null

    /**
     * Invoked in onViewCreated after this fragment is registered as player listener and before the
     * player views are added.
     */
    var onPlayerReady: ((player: PluginLoader.Player) -> Unit)? = null

    /**
     * Created on first use; callers treat the plugin and its consent state as possibly null.
     */
    private val consentManagement by lazy {
        consentManagementFactory.createPlugin()
    }

    /**
     * Stays null until the first onStop outside picture-in-picture; onStart resumes playback only
     * when it is true.
     */
    private var wasPlaying: Boolean? = null

    private val viewModel by viewModels<VideoPlayerViewModel>()

    private val programListViewModel by viewModels<ProgramListViewModel>()

    private val args by navArgs<VideoPlayerFragmentArgs>()

    /**
     * requireContext throws when detached, so the first access has to happen while the fragment is
     * attached, as in onViewCreated.
     */
    private val playbackOverCellular by lazy {
        PlaybackOverCellular(requireContext(), this, configRepository, preferencesDataStore)
    }

    /**
     * Null when the runtime config defines no player; every use checks for that.
     */
    private var player: PluginLoader.Player? = null

    private var playbackActionReceiver: PlaybackActionReceiver? = null

    private var binding: VideoPlayerFragmentBinding? = null

    // UI Helpers
    private var playbackFeatureContainer: FrameLayout? = null

    /**
     * Progress source at the watch-history save interval, shared by watchHistory and watchNext and
     * released in onDestroyView.
     */
    private var playbackWatchHistoryProgress: PlaybackProgress? = null

    /**
     * Progress source with the default interval, shared by binge-watching, up-next and on-air, and
     * released in onDestroyView.
     */
    private var playbackProgress: PlaybackProgress? = null

    // Quality of experience features
    private var watchHistory: WatchHistoryTracker? = null

    private var watchNext: WatchNext? = null

    private var stillWatching: StillWatching? = null

    private var onAir: OnAir? = null

    private var upNext: UpNext? = null

    private var bingeWatching: BingeWatching? = null

    private var pauseScreenAds: PauseScreenAds? = null

    private var keyEventVisualiser: KeyEventVisualiser? = null

    private var playbackFlow: PlaybackFlow? = null

    /**
     * Guards triggerPlaybackEnded against repeat dispatch; onViewCreated resets it for each new
     * view.
     */
    private var wasPlaybackEndedDispatched = false

    /**
     * Leaves picture-in-picture, tracks the error, shows a dialog when the activity allows it, and
     * always ends with an onError call; a null error gives an empty code and message.
     */
    private fun handleError(error: NetworkResult.Error<*>?) {
        // Leaving picture-in-picture first makes the error dialog visible in full screen.
        if (with(PipUtils) { isFragmentInPip }) {
            activity?.relaunchFromPip()
        }

        // A device concurrency error pauses the stream at once, while the dialog is still pending.
        if (error?.code == NetworkErrorCodes.DEVICE_CONCURRENCY) {
            player?.videoPlayer?.pause()
        }

        analytics.track(
            "playback.error",
            DefaultBindingElement +
                viewModel.descriptor.value?.let { ContentMapper.toContentItem(it) } +
                ElementFactory.create("player", mapOf("errorMessage" to error?.reason?.message)),
        )

        // The dialog can only be shown while the host activity is alive and the state is not saved
        val hostActivity = activity
        // A dialog shown after the state is saved or on a destroyed activity would fail, so that
        // case only logs.
        if (hostActivity != null && !hostActivity.isDestroyed && !isStateSaved) {
            lifecycleScope.launch {
                // With no error detail, a generic title and message are shown and no further check
                // is made.
                if (error == null) {
                    showChildMessageDialog(ERROR_GENERIC_TITLE, ERROR_GENERIC_MESSAGE)
                    return@launch
                }
                // The error's own subject is preferred; otherwise the current descriptor supplies
                // the item id and entitlement tags for the dialog.
                val contentItem = error.subject as? ContentItem ?: viewModel.descriptor.value?.let { ContentMapper.toContentItem(it) }

                val result =
                    awaitResourceError(
                        configRepository,
                        error,
                        extras =
                        bundleOf(
                            "itemId" to contentItem?.id,
                            "entitlementTags" to contentItem?.videoEntitlementTags?.toTypedArray(),
                        ),
                    )
                // After an authentication-required error, a login or subscribe outcome sends a
                // second onError with the restart code and an empty message, so the host can start
                // playback again.
                if (error.code == NetworkErrorCodes.AUTHENTICATION_REQUIRED &&
                    result.isLoginOrSubscribeResult()
                ) {
                    Logger.info("Authentication result detected. Request to restart playback if user is authenticated.")
                    onError?.invoke(ERROR_CODE_PLAYBACK_RESTART_REQUIRED_AFTER_AUTHENTICATION, "")
                }
            }
        } else {
            Logger.info("Activity is destroyed, or Fragment state is saved. Skipping to display the error dialog.")
        }

        // Runs whether or not the dialog was shown, so the host hears of every error.
        onError?.invoke(error?.code?.toString().orEmpty(), error?.reason?.message.orEmpty())
    }

    /**
     * Runs on Main for each descriptor; it returns early when detached or without a player, and it
     * needs the ad info and binding values in place before URLs are evaluated.
     */
    private fun play(request: PlaybackItem) =
        lifecycleScope.launch(Dispatchers.Main) {
            val context = context ?: return@launch
            val player = this@VideoPlayerFragment.player ?: return@launch
            val contentItem = ContentMapper.toContentItem(request)
            val binding = DefaultBindingElement + contentItem
            // The later of the item's watched position and the watch-next program's saved position
            // wins; for example 30000 and 45000 give 45000, and no watch-next entry counts as 0.
            val startTime =
                maxOf(
                    ContentMapper.toWatchedPosition(request.watched),
                    WatchNextManager.findWatchNextProgram(context, binding, configRepository.getS3ConfigOrDefault())
                        ?.lastPlaybackPositionMillis?.toLong() ?: 0L,
                )
            // A negative start time in the arguments means none was given; any value of 0 or more
            // overrides the computed position.
            val time = if (args.startTime >= 0) args.startTime else startTime

            analytics.setVideoPlayer(activity, player, contentItem, time)

            // Suspends until adInfo has a value; onViewCreated calls requestAdvertisingTrackInfo
            // before setVideo so one is on its way.
            val ad = viewModel.adInfo.asFlow().first()

            val plugin = consentManagement
            val ccpa = plugin?.consentState?.value
            // The opt-out flag becomes "1" or "0"; with no consent state both privacy values are
            // empty strings.
            val npaValue = ccpa?.let { toFlagString(it.optOut) }.orEmpty()
            val ccpaString = ccpa?.ccpa?.toConsentString().orEmpty()

            // Adding this element before evaluatePlaybackUrl lets URL templates use it; with
            // limitAdTracking true, is_lat is "1" and rdid is blanked.
            DefaultBindingElement.addElement(
                ElementFactory.create(
                    "app",
                    mapOf(
                        "idtype" to ad.adIdType,
                        "is_lat" to toFlagString(ad.limitAdTracking),
                        "rdid" to if (ad.limitAdTracking.not()) ad.adId else "",
                        "npa" to npaValue,
                        "us_privacy" to ccpaString,
                    ),
                ),
            )

            // Resolve the asset values from the playback descriptor before playing.
            val playbackInfo =
                evaluatePlaybackUrl(
                    playbackInfo = request.playbackInfo,
                )

            // Ad metadata comes from the first stream's extras; with no streams both ad id and cue
            // points are empty.
            val playerMetadata = request.playbackInfo.videoStreams.firstOrNull()?.extras
                .let { VideoAds.MediaMetadata(it?.adId.orEmpty(), it?.adCuePoints.orEmpty()) }
            // A true result selects the branch that only passes metadata to the ad plugins and
            // sets no media on the main player here.
            val hasExternalVmap = playbackInfo.advertisements.isServerSideAdInsertion()

            // Dispatch analytics when playback is requested.
            onPlaybackReady?.invoke(player, request)
            analytics.track(
                "playback.requested",
                binding + player.videoPlayer.buildPlayerInfo(configRepository.getS3ConfigOrDefault()),
            )

            // Media goes to the main player when there is no server-side insertion or no ad plugin
            // to take it.
            val videoStream: VideoStream?
            if (hasExternalVmap.not() || player.videoAds.isEmpty()) {
                // Play video with default player (Main).
                player
                    .videoPlayer
                    .setMedia(playbackInfo, contentItem, true, time, playerMetadata)

                // AdsMetadata types sync
                videoStream = player.videoPlayer.videoStream
                // Ad plugins get the id and cue points of the stream the player picked, which may
                // differ from the first stream used above.
                player.videoAds.forEach { videoAds ->
                    videoAds.setMediaMetadata(
                        playerMetadata.copy(
                            adId = videoStream?.extras?.adId.orEmpty(),
                            adCuePoints = videoStream?.extras?.adCuePoints ?: emptyList(),
                        ),
                    )
                }
            } else {
                // Server-side ad insertion: only hand the metadata to the ad plugins
                player.videoAds.forEach { videoAds ->
                    videoAds.setMediaMetadata(playerMetadata)
                }
                // In this branch the stream is read from the player as it stands, since no media
                // was set here.
                videoStream = player.videoPlayer.videoStream
            }

            // Play-next items are fetched only on TV devices and not for live streams; a null
            // stream counts as not live.
            if (ViewUtils.isTvDevice(context) && videoStream?.live != true) {
                viewModel.fetchPlayNext()
            }
            watchHistory
                ?.also {
                    it.observeProgress()
                }
            watchNext?.launch()

            // Trick play stays on unless the stream's player features turn it off.
            player
                .videoPlayerControls
                ?.setTrickPlayEnabled(
                    videoStream?.playerFeatures?.trickPlay ?: true,
                )
        }

    /**
     * Called on every items update; types other than "BINGE" and "UP_NEXT" start no feature.
     */
    private fun setupPlayNext() {
        when (viewModel.meta.value?.type) {
            "BINGE" -> bingeWatching?.observeProgress()
            "UP_NEXT" -> upNext?.registerLifecycleObserver()
        }
    }

    /**
     * Evaluates the stream URLs and the VAST/VMAP advertisement URLs against the global binding context
     */
    private fun evaluatePlaybackUrl(playbackInfo: PlaybackInfo): PlaybackInfo {
        // Returns a copy with evaluated URLs and leaves the input as it was; ads that are not
        // VAST/VMAP keep their values.
        return playbackInfo.copy(
            videoStreams =
            playbackInfo.videoStreams.map { videoStream ->
                val evaluatedUrl = DefaultBindingElement.evaluate(videoStream.url)
                videoStream.copy(url = evaluatedUrl)
            },
            advertisements =
            playbackInfo.advertisements.map { advertisement ->
                if (advertisement is AdvertisementVastVmap) {
                    val v = DefaultBindingElement.evaluate(advertisement.url)
                    advertisement.copy(url = v)
                } else {
                    advertisement
                }
            },
        )
    }

    /**
     * Tracks the stop of playback and ends it when back is pressed
     */
    private fun onBackPressed() {
        // runBlocking holds the calling thread until the stop event is tracked and
        // triggerPlaybackEnded has launched its coroutine.
        runBlocking {
            analytics.track(
                "playback.stop",
                DefaultBindingElement +
                    viewModel.descriptor.value?.let { ContentMapper.toContentItem(it) } +
                    player?.videoPlayer?.buildPlayerInfo(configRepository.getS3ConfigOrDefault()),
            )

            triggerPlaybackEnded(
                nextItemId = null,
                nextItemType = null,
            )
        }
    }

    /**
     * Tracks the completion and the navigation context, then ends playback pointing to the next item.
     */
    private fun playNextItem(
        actionReferrer: String?,
        item: ContentItem,
        fromUser: Boolean,
    ) {
        // The current descriptor supplies both the completion check and the screen title for the
        // navigation context.
        val configEntry = viewModel.descriptor.value

        val context =
            DefaultBindingElement + configEntry?.let { ContentMapper.toContentItem(it) }

        // Completion counts once the position has reached the descriptor's end marker.
        val player = player
        // Completion is tracked only when a player and descriptor exist and the descriptor markers
        // place the player at the current item.
        if (player != null && configEntry != null && ContentMapper.isCurrentItem(player, configEntry.markers)) {
            analytics.track(
                "playback.complete",
                context + player.videoPlayer.buildPlayerInfo(configRepository.getS3ConfigOrDefault()),
            )
        }

        // The action element is added twice, first with page and container set to null, then with
        // the full navigation context.
        DefaultBindingElement.addElement(
            ElementFactory.create(
                "action",
                mapOf(
                    "page" to null,
                    "container" to null,
                ),
            ),
        )
        // Records the player screen, the referring feature with the next-items feed, the chosen
        // item and whether the user picked it.
        DefaultBindingElement.addElement(
            ElementFactory.create(
                "action",
                mapOf(
                    "screen" to
                        mapOf(
                            "type" to "player",
                            "title" to context.evaluate("{{item.tvShow.title | default: item.title}}"),
                        ),
                    "page" to null,
                    "container" to
                        mapOf(
                            "id" to actionReferrer,
                            "feed" to viewModel.getRefsNext(),
                        ),
                    "item" to item,
                    "isHomePage" to false,
                    "fromUser" to fromUser,
                ),
            ),
        )

        // Without a still-watching check the next item is passed on; with one, a denied
        // continuation ends playback with no next item.
        lifecycleScope.launch(Dispatchers.Main) {
            when (stillWatching) {
                null -> triggerPlaybackEnded(item.id, item.type)
                else -> {
                    if (stillWatching?.isAllowedToContinue() != true) {
                        triggerPlaybackEnded(null, null)
                    } else {
                        triggerPlaybackEnded(item.id, item.type)
                    }
                }
            }
        }
    }

    /**
     * Leaves picture-in-picture, shows the cellular error dialog when the activity allows it, and
     * pauses the player in a posted task on the root frame.
     */
    private fun showOverCellularError() {
        if (with(PipUtils) { isFragmentInPip }) {
            activity?.relaunchFromPip()
        }

        // Show error
        val hostActivity = activity
        if (hostActivity != null && !hostActivity.isDestroyed && !isStateSaved) {
            showChildMessageDialog(ERROR_VIDEO_OVER_CELLULAR_TITLE, ERROR_VIDEO_OVER_CELLULAR_MESSAGE)
        }

        // Stop the player
        binding?.rootFrame?.post { player?.videoPlayer?.pause() }
    }

    /**
     * Launched in GlobalScope on Main, so calls from onDestroyView are not cancelled with the
     * fragment's scope; the flag is read and set on Main, so a second call returns at once.
     */
    fun triggerPlaybackEnded(
        nextItemId: String? = null,
        nextItemType: String? = null,
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            if (wasPlaybackEndedDispatched) {
                return@launch
            }

            wasPlaybackEndedDispatched = true

            // Wait for pending analytics
            analytics.awaitForIdle(1000)

            // Waits up to 1000 for pending analytics first, then deactivates and releases the
            // media session before clearing the media.
            player?.videoPlayer?.mediaSession?.setActive(false)
            player?.videoPlayer?.mediaSession?.release()
            player?.videoPlayer?.clearMedia()

            // Detaches the player from analytics before the host is told, so later events are not
            // tied to this playback.
            analytics.setVideoPlayer(null, null, null)
            onPlaybackEnded?.invoke(nextItemId, nextItemType)
        }.ignoreResult()
    }

    /**
     * Forwards key events to the player features and the player views
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every event is logged and passed to binge-watching before any routing decision.
        keyEventVisualiser?.logKeyEvent(event)
        bingeWatching?.handleKeyEvent(event)
        upNext?.also {
            // Left or right on the D-pad cancels the up-next countdown, but only while autoplay is
            // on and the overlay is attached.
            if (it.isAutoplayEnabled() && it.isAttached()) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT,
                    KeyEvent.KEYCODE_DPAD_RIGHT,
                    -> it.cancelCountDown()
                }
            }
        }
        // Returning false while an overlay is attached leaves the event unconsumed for the
        // overlay; otherwise the controls view gets it before the player view.
        return when {
            upNext?.isAttached() == true -> false // skip event to let UpNext process it
            bingeWatching?.isOverlayAttached() == true -> false // skip event to let BingeWatching process it
            player
                ?.videoPlayerControls
                ?.view
                ?.dispatchKeyEvent(event) == true -> true

            player
                ?.videoPlayer
                ?.view
                ?.dispatchKeyEvent(event) == true -> true

            else -> {
                false
            }
        }
    }

    /**
     * Dismissing any OneDialogFragment child, such as the error dialogs, ends playback with no
     * next item.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is OneDialogFragment) {
            fragment.setDismissListener {
                triggerPlaybackEnded(null, null)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding stays set after this call, and onViewCreated reads its root frame to host
        // all player views.
        binding = VideoPlayerFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Downloads the descriptor again for a fresh token and restarts the media at the position
     * where the session expired.
     */
    override fun onDrmSessionExpired(
        contentItem: ContentItem,
        watchedUntilMs: Int,
    ) {
        Logger.info("Expired DRM session. Try to get a new token by downloading playback descriptor again.")
        viewModel.fetchPlaybackDescriptor(contentItem) { playbackDescriptor ->
            player
                ?.videoPlayer
                ?.also { player ->
                    Logger.info("New token is ready to use.")
                    lifecycleScope.launch(Dispatchers.Main) {
                        player.setMedia(
                            playbackDescriptor.playbackInfo,
                            contentItem,
                            true,
                            watchedUntilMs.toLong(),
                        )
                    }
                }
        }
    }

    /**
     * Progress sources are released before playback is ended and before the superclass tears the
     * view down.
     */
    override fun onDestroyView() {
        playbackWatchHistoryProgress?.release()
        playbackProgress?.release()
        triggerPlaybackEnded(null, null)
        super.onDestroyView()
    }

    /**
     * In picture-in-picture the controls are hidden and the feature overlays made invisible;
     * leaving it restores both.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        when (isInPictureInPictureMode) {
            true -> {
                player?.videoPlayerControls?.hide()
                playbackFeatureContainer?.visibility = View.INVISIBLE
            }

            false -> {
                player?.videoPlayerControls?.show()
                playbackFeatureContainer?.visibility = View.VISIBLE
            }
        }

        // Check if activity is going to stop playback
        if (!with(PipUtils) { isFragmentInPip } &&
            this@VideoPlayerFragment.lifecycle.currentState == Lifecycle.State.CREATED
        ) {
            // Out of picture-in-picture with the lifecycle at CREATED means the window was closed
            // rather than expanded, so the player pauses.
            player?.videoPlayer?.pause()
        }
    }

    /**
     * Wrapping the exception with the OTHER code sends player errors through the same dialog and
     * onError path as network errors.
     */
    override fun onPlayerError(error: Exception) {
        Logger.error(error)

        // Wrap into an error result so that all errors go through [handleError]
        handleError(
            error?.let {
                NetworkResult.Error<Any>(NetworkErrorCodes.OTHER, Throwable(it.message))
            },
        )
    }

    /**
     * Keeps the screen on only while playing in the ready or buffering states, and handles the end
     * of the stream.
     */
    override fun onPlayerStateChanged(
        state: Boolean,
        status: Int,
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            // 3 = ready, 2 = buffering
            val shouldKeepScreenOn = state && (status == 3 || status == 2)
            player?.videoPlayer?.view?.keepScreenOn = shouldKeepScreenOn
        }

        // 4 = ended
        if (status == 4) {
            // An attached binge overlay already handles the end, so nothing else runs; otherwise
            // it is shown when allowed and the item's meta type is "BINGE".
            bingeWatching
                ?.also {
                    if (it.isOverlayAttached()) {
                        return
                    }
                }?.also {
                    val metaType = viewModel.meta.value?.type
                    if (it.isOverlayAllowed() && metaType == "BINGE") {
                        bingeWatching?.showOverlay()
                        return
                    }
                }
            // Up-next is shown only for the "UP_NEXT" meta type and outside picture-in-picture.
            upNext
                ?.also { upNext ->
                    if (upNext.canShowUpNext()) {
                        val metaType = viewModel.meta.value?.type
                        if (metaType == "UP_NEXT" && !with(PipUtils) { isFragmentInPip }) {
                            upNext.showUpNext()
                            return
                        }
                    }
                }
            // Reached only when neither overlay took over, so playback ends with no next item.
            triggerPlaybackEnded(null, null)
        }
    }

    /**
     * Resumes only what onStop paused, so a player paused by the user stays paused.
     */
    override fun onStart() {
        super.onStart()
        player?.videoPlayer?.also {
            if (wasPlaying == true && it.isPlaying.not()) {
                it.start()
            }
        }
    }

    /**
     * In picture-in-picture the stream keeps playing while stopped; otherwise the playing state is
     * saved and the player paused.
     */
    override fun onStop() {
        super.onStop()
        player?.videoPlayer?.also {
            if (!with(PipUtils) { isFragmentInPip }) {
                wasPlaying = it.isPlaying
                it.pause()
            }
        }
    }

    /**
     * Order matters here: the player is created and registered, its views added, cellular access
     * checked, observers attached before setVideo, and only then are the features built.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Create the player
        player = pluginFactory.createPlayer(requireContext(), consentManagement?.consentState?.value)

        // Exit playback if no player is available
        val player = player
        // Without a player the page reports NO_PLAYER and returns before any view, observer or
        // feature is set up.
        if (player == null) {
            Logger.warn("No player defined in runtime config. Closing player page.")
            onError?.invoke(ERROR_CODE_NO_PLAYER, "No player defined in runtime config. Closing player page.")
            return
        }

        // Handle back presses
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // The callback is tied to the view lifecycle, so it is removed with the view.
            onBackPressed()
        }

        // Removing before adding keeps this fragment registered only once when a new view is
        // created.
        player
            .videoPlayer
            .also {
                // Register as player listener
                it.removeListener(this)
                it.addListener(this)
            }
        // A new view may end playback again, even if an earlier view already did.
        wasPlaybackEndedDispatched = false

        onPlayerReady?.invoke(player)
        // Views stack in order added: the player view, then its controls when they are a separate
        // object, then ad views; the feature container added later sits above all of them.
        binding?.rootFrame?.apply {
            addView(
                player.videoPlayer.view,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                ),
            )

            // Only add the controls view if it is different from the main player.
            if (player.videoPlayer != player.videoPlayerControls) {
                val playerView = player.videoPlayerControls?.view
                if (playerView != null) {
                    addView(
                        playerView,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        ),
                    )
                }
            }

            player.videoAds.mapNotNull { it.view }.forEach { playerView ->
                addView(
                    playerView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    ),
                )
            }
        }

        // When playback is allowed now, the observer shows the error if the value later becomes
        // false; when it is not, the error is shown and setVideo is never called, so nothing
        // plays.
        if (playbackOverCellular.playbackAllowed.value == true) {
            playbackOverCellular.playbackAllowed.observe(viewLifecycleOwner) { nonPlaybackAllowed ->
                if (!nonPlaybackAllowed) {
                    showOverCellularError()
                }
            }
        } else {
            showOverCellularError()
            return
        }
        // These observers are attached before viewModel.setVideo, so the first request or
        // error those calls publish is not missed.
        viewModel.error.observe(viewLifecycleOwner) { error -> handleError(error) }
        // Each descriptor the view model publishes starts playback through play.
        viewModel.descriptor.observe(viewLifecycleOwner) { configEntry ->
            play(configEntry)
        }

        viewModel.items.observe(viewLifecycleOwner) {
            setupPlayNext()
        }

        // Starts the ad info lookup that play waits on.
        viewModel.requestAdvertisingTrackInfo()
        viewModel.setVideo(args.videoId, args.itemType, args.itemSearchParams)

        // Properties of the first enabled watch-history entry, or null when none is enabled.
        val watchHistoryEnabled =
            configRepository
                .getS3ConfigOrDefault()
                .features
                .watchHistory
                .firstOrNull {
                    it.enabled == true
                }
                ?.properties
        // The configured interval is in seconds; 30 gives 30000 ms, and a missing value gives
        // 15000 ms.
        val saveProgressFrequencyInMs =
            watchHistoryEnabled?.playbackProgressUpdateInterval?.toLong()?.times(1000) ?: 15_000L
        binding
            ?.rootFrame
            ?.also { mainPlayerContainer ->
                val featureContainer =
                    FrameLayout(mainPlayerContainer.context)
                        .also {
                            // Added after the player, controls and ad views, so the overlays draw
                            // on top of them.
                            mainPlayerContainer.addView(
                                it,
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                ),
                            )
                            playbackFeatureContainer = it
                        }
                // Built on the main video player; it is not given the other features.
                playbackActionReceiver =
                    PlaybackActionReceiver(player.videoPlayer)
                // Implement playback flow
                playbackFlow =
                    PlaybackFlow(
                        this@VideoPlayerFragment,
                        this@VideoPlayerFragment.viewModel,
                        player,
                    )
                // Initiate (Main) player features
                // Used for watchHistory and watchNext exclusively
                val playbackWatchHistoryProgress =
                    PlaybackProgress(
                        player,
                        saveProgressFrequencyInMs,
                    )
                // Watch history and watch next share one progress source at the save interval.
                watchHistory =
                    WatchHistoryTracker(
                        this@VideoPlayerFragment.configRepository,
                        viewLifecycleOwner,
                        this@VideoPlayerFragment.viewModel,
                        playbackWatchHistoryProgress,
                    )
                watchNext =
                    WatchNext(
                        this@VideoPlayerFragment.configRepository,
                        viewLifecycleOwner,
                        this@VideoPlayerFragment.viewModel,
                        playbackWatchHistoryProgress,
                    )
                // Kept in the field so onDestroyView can release it.
                this.playbackWatchHistoryProgress = playbackWatchHistoryProgress
                // Used for the other player features
                val playbackProgress =
                    PlaybackProgress(
                        player,
                    )
                // Binge-watching draws in the feature container and hands the chosen item to
                // playNextItem as "bingeWatching".
                bingeWatching =
                    BingeWatching(
                        configRepository,
                        preferencesDataStore,
                        viewModel,
                        featureContainer,
                        playbackProgress,
                    ).also {
                        it.setOnItemChosen { item, fromUser ->
                            playNextItem("bingeWatching", item, fromUser)
                        }
                    }
                // Up-next draws in the same container and hands clicks to playNextItem as
                // "upNext".
                upNext =
                    UpNext(
                        configRepository,
                        preferencesDataStore,
                        viewModel,
                        featureContainer,
                        playbackProgress,
                    ).also {
                        it.onItemClick = { item, fromUser ->
                            playNextItem("upNext", item, fromUser)
                        }
                    }
                // Tracks a live program change with the new item and the player info.
                onAir =
                    OnAir(
                        configRepository,
                        viewLifecycleOwner,
                        viewModel,
                        programListViewModel,
                        playbackProgress,
                    ).also { air ->
                        air.onProgramChange = { _, item ->
                            analytics.track(
                                "playback.liveProgramChange",
                                DefaultBindingElement + item +
                                    player.videoPlayer.buildPlayerInfo(air.configRepository.getS3ConfigOrDefault()),
                            )
                        }
                    }
                this.playbackProgress = playbackProgress
                // Consulted by playNextItem before moving to the next item.
                stillWatching = StillWatching(configRepository, this@VideoPlayerFragment)
                // Given the root frame rather than the feature container, so its views are not
                // hidden with the overlays in picture-in-picture.
                pauseScreenAds =
                    PauseScreenAds(
                        viewLifecycleOwner,
                        viewModel,
                        player,
                        mainPlayerContainer,
                    )

                // Logs each key event passed to dispatchKeyEvent.
                keyEventVisualiser = KeyEventVisualiser(view.context)
            }
    }

    /**
     * Encodes flags for the ad and consent values, "1" for true and "0" for false.
     */
    private fun toFlagString(flag: Boolean) = if (flag) "1" else "0"

    /**
     * The two ERROR_CODE values go to onError; the other constants are keys passed to the message
     * dialogs.
     */
    companion object {
        const val ERROR_CODE_NO_PLAYER = "NO_PLAYER"
        const val ERROR_CODE_PLAYBACK_RESTART_REQUIRED_AFTER_AUTHENTICATION = "PLAYBACK_RESTART_REQUIRED_AFTER_AUTHENTICATION"

        const val ERROR_GENERIC_TITLE = "error.generic.title"

        const val ERROR_GENERIC_MESSAGE = "error.generic.message"

        const val ERROR_VIDEO_OVER_CELLULAR_TITLE = "error.videoOverCellular.title"

        const val ERROR_VIDEO_OVER_CELLULAR_MESSAGE = "error.videoOverCellular.message"
    }
}
