package tv.accedo.one.app.playback.features

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.binding.DrawableFactory
import com.farmjournalradio.my.farm.radio.R
import app.databinding.BingeWatchingViewBinding
import app.debug.DebugFlags
import app.extensions.ViewUtils
import app.repository.ConfigRepository
import tv.accedo.one.app.playback.PlaybackProgress
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.core.model.components.GradientDirection
import tv.accedo.one.core.model.components.GradientProperty
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.content.ContentItem
import app.userdata.PreferencesDataStore
import videoplayer.ContentMapper
import videoplayer.UpNextCountDownTimer

/**
 * Class responsible for the `BingeWatching` feature.
 * It initialises or updates the overlay to reflect the content progress.
 * It shows the next content item details when the playback reaches the markers of the current descriptor.
 */
class BingeWatchingOverlay(
    private val configRepository: ConfigRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val viewModel: VideoPlayerViewModel,
    private val container: ViewGroup,
    private val playbackProgress: PlaybackProgress
) {

    private var overlayBinding: BingeWatchingViewBinding? = null
    private var countdownController: UpNextCountDownTimer? = null
    private var onItemChosen: ((ContentItem, Boolean) -> Unit)? = null
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> countdownController?.resume()
            Lifecycle.Event.ON_STOP -> countdownController?.cancel()
            else -> {}
        }
    }

    /**
     * The `BingeWatchingOverlay` should be triggered when the playback reaches the markers
     * of the current descriptor.
     * If the countdown is set to 0 the next video will be played without showing the overlay.
     */
    private fun updateOverlay() {
        if (!isOverlayAllowed()) return
        val descriptor = viewModel.descriptor.value ?: return
        // Called on every progress tick, so showOverlay and hideOverlay must tolerate repeated
        // calls.
        if (ContentMapper.isCurrentItem(playbackProgress.player, descriptor.markers)) {
            val meta = viewModel.meta.value
            // A zero countdown skips the overlay and asks for the next item on every tick inside
            // the markers.
            if (meta?.countdownSeconds == 0) {
                fireNextItem(false)
            } else {
                showOverlay()
            }
        } else if (playbackProgress.player.videoPlayer.isPlaying) {
            // Outside the markers while playing, remove the overlay
            hideOverlay()
        }
    }

    /**
     * The `BingeWatchingOverlay` should be visible if both autoplay in settings and feature config
     * have been enabled.
     * Additionally, if a live stream is playing the overlay is disabled.
     *
     * @return `true` if `BingeWatchingOverlay` is allowed to be shown.
     * */
    fun isOverlayAllowed(): Boolean {
        return isBingeWatchingEnabled() && !playbackProgress.player.videoPlayer.isLive
    }

    private fun isBingeWatchingEnabled(): Boolean {
        // Autoplay defaults to on when the preference was never set.
        return viewModel.meta.value?.type == "BINGE"
                && preferencesDataStore.getBoolean("autoplay", true)
    }

    /**
     * The first item in the list is treated as the up-next item.
     */
    private fun getCurrentItem(): ContentItem? = viewModel.items.value?.firstOrNull()

    /**
     * Show the media overlay using [BingeWatchingViewBinding]
     */
    fun showOverlay() {
        // Guards against adding the same view twice on repeated progress ticks.
        if (isOverlayAttached()) return
        val meta = viewModel.meta.value
        // With 0 countdown no need to show the overlay item.
        if (meta?.countdownSeconds == 0) return
        // There is no need to show the overlay if we don't have any items to display
        val upNextItem = getCurrentItem() ?: return
        // Reuse the existing binding or inflate a new one
        val overlayBinding = overlayBinding ?: BingeWatchingViewBinding.inflate(ViewUtils.getLayoutInflater(container.context), container, false)

        // Gradient from the overlay color to the same color at 10% alpha.
        overlayBinding.contentLayout.setBackground(
            DrawableFactory.createGradient(
                GradientProperty(
                    GradientDirection.UP,
                    OneColor(ViewUtils.getColor(viewModel, R.color.imageOverlayBackground))
                ),
                ViewUtils.getColorWithAlpha(viewModel, R.color.imageOverlayBackground, 0.10f)
            )
        )

        ContentMapper.bindUpNextItem(
            item = upNextItem,
            title = overlayBinding.upNextItem.textTitle,
            posterView = overlayBinding.upNextItem.imageContent,
            placeholder = viewModel.meta.value?.overlay?.images?.thumbnail ?: "",
            additionalInfo = overlayBinding.upNextItem.textMetadata
        )
        // Request focus on the next button
        overlayBinding.upNextItem.nextButton.apply {
            setOnClickListener { fireNextItem(true) }
            // Focus moves to the next button so key input lands on it at once.
            requestFocus()
        }

        this.overlayBinding = overlayBinding
        val layoutView = overlayBinding.root

        // Player controls are hidden so they do not cover the overlay.
        playbackProgress.player.videoPlayerControls?.hide()

        container.addView(layoutView)

        val upNextCountdown = viewModel.meta.value?.countdownSeconds ?: 0
        val countdownText = overlayBinding.upNextItem.countdownText
        val labelToken: String = if (upNextItem.dictionary["subtype"] == "TV_SHOW_EPISODE") {
            "bingeWatching.nextEpisodeCountdown"
        } else {
            "bingeWatching.nextVideoCountdown"
        }

        // Any earlier timer is cancelled so only one countdown can call fireNextItem.
        countdownController?.cancel()
        countdownController = UpNextCountDownTimer(countdownText, labelToken).apply {
            // Countdown end counts as automatic, so fromUser is false.
            setOnFinished { fireNextItem(false) }
            start(upNextCountdown, upNextItem)
        }
    }

    /**
     * Hide the media overlay that is used to show the next content item.
     */
    private fun hideOverlay() {
        // The binding is kept after removal so showOverlay can reuse it.
        countdownController?.cancel()
        overlayBinding?.let {
            container.removeView(it.root)
        }
    }

    /**
     * Returns if the `BingeWatching` overlay is attached and visible or not.
     *
     * @return `true` if `BingeWatching` is attached and visible.
     */
    fun isOverlayAttached(): Boolean {
        // Attached means the root has a parent; a removed or not yet built view counts as
        // detached.
        return overlayBinding?.root?.parent != null
    }

    /**
     * Add this class as an observer for the [PlaybackProgress] progress.
     */
    fun observeProgress() {
        // Checked once here; enabling autoplay later does not start observing.
        if (isBingeWatchingEnabled()) {
            // Without a view tree lifecycle owner nothing is observed.
            val owner = container.findViewTreeLifecycleOwner() ?: return
            playbackProgress.progress.observe(owner) {
                updateOverlay()
            }
            // Pauses the countdown while stopped and resumes it on start.
            owner.lifecycle.addObserver(lifecycleObserver)
        }
    }

    /**
     * Debug key handling, only active when enabled in the debug flags.
     * B seeks to 15 seconds before the end, M and N play the next item.
     *
     * @param keyEvent the pressed key event
     */
    fun handleKeyEvent(keyEvent: KeyEvent) {
        if (!DebugFlags.bingeShortcuts || keyEvent.action != KeyEvent.ACTION_DOWN) return
        when (keyEvent.keyCode) {
            // Seeks to 15_000 ms before the duration, for example 600_000 ms becomes 585_000 ms.
            KeyEvent.KEYCODE_B -> playbackProgress.player.videoPlayer.let { it.seekTo(it.duration - 15_000) }
            KeyEvent.KEYCODE_M -> fireNextItem(false)
            KeyEvent.KEYCODE_N -> fireNextItem(true)
        }
    }

    /**
     * Open the next content item
     *
     * @param fromUser `true` the action was done by the user
     */
    private fun fireNextItem(fromUser: Boolean = false) {
        // Does nothing when there is no item or no listener.
        getCurrentItem()?.let { onItemChosen?.invoke(it, fromUser) }
    }

    /**
     * @param listener the callback that is triggered when a new item is chosen.
     */
    fun setOnItemChosen(listener: (ContentItem, Boolean) -> Unit) {
        onItemChosen = listener
    }
}
