/*
 * Builds the up-next overlay, attaches it to the player container and can start an auto-play
 * countdown on the first item, but only when the current meta is an UP_NEXT type. The host sets
 * onItemClick, calls registerLifecycleObserver so the countdown pauses and resumes with the view's
 * lifecycle, then calls showUpNext. The binding and the timer are kept between calls, so a later
 * showUpNext reuses the same view and pauses the earlier timer.
 */
package tv.accedo.one.app.playback.features

import android.os.Build
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.binding.DrawableFactory
import app.databinding.UpNextBinding
import app.databinding.UpNextItemBinding
import app.extensions.PipUtils
import app.extensions.ViewUtils
import app.extensions.BindingLookups.getUrlOrText
import app.repository.ConfigRepository
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.app.playback.PlaybackProgress
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.GradientDirection
import tv.accedo.one.core.model.components.GradientProperty
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.resource.ResourceLoader
import videoplayer.ContentMapper
import videoplayer.UpNextCountDownTimer

class UpNextController(
    private val configRepository: ConfigRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val viewModel: VideoPlayerViewModel,
    private val container: ViewGroup,
    private val playbackProgress: PlaybackProgress,
) {
    /**
     * Kept across showUpNext calls and set just before the root is attached; isAttached checks
     * whether that root still has a parent.
     */
    private var upNextBinding: UpNextBinding? = null
    /**
     * Holds the countdown from the latest showUpNext that used autoplay; cancelCountDown and the
     * lifecycle observer act on whichever timer is stored here.
     */
    private var countDownTimer: UpNextCountDownTimer? = null

    /** Called with the selected content and a Boolean whether it was triggered manually (true) or automatically (false). */
    var onItemClick: ((content: ContentItem, manual: Boolean) -> Unit)? = null

    /**
     * True only when the current meta has type "UP_NEXT" and the "autoplay" preference is on,
     * where a preference that was never stored counts as on. A null meta gives false.
     */
    fun isAutoplayEnabled(): Boolean {
        val meta = viewModel.meta.value
        return meta?.type == "UP_NEXT" &&
            preferencesDataStore.getBoolean("autoplay", true)
    }

    /**
     * Adds a not-live check, so a live stream never passes this gate even with autoplay on.
     */
    fun canShowUpNext(): Boolean {
        return isAutoplayEnabled() && playbackProgress.player.videoPlayer.isLive.not()
    }

    fun cancelCountDown() {
        countDownTimer?.cancel()
    }

    fun registerLifecycleObserver() {
        // When autoplay is off, no observer is added, so the countdown does not follow the
        // lifecycle; nothing is added either if the container has no view-tree lifecycle owner
        // yet.
        if (isAutoplayEnabled().not()) return
        container.findViewTreeLifecycleOwner()?.lifecycle?.addObserver(lifecycleObserver)
    }

    fun isAttached(): Boolean = upNextBinding?.root?.parent != null

    fun showUpNext() {
        // Returns early if the overlay is already shown, if the view is in picture-in-picture, or
        // if the item list is still null; an empty list does not return here.
        if (isAttached()) return
        if (with(PipUtils) { container.isViewInPip }) return

        val upNextList = viewModel.items.value ?: return

        val meta = viewModel.meta.value
        val imageUrl = meta?.overlay?.images?.thumbnail.orEmpty()
        val autoplayFirstVideo = meta?.autoplayFirst == true
        // A missing countdown counts as 0, which together with autoplayFirst plays the first item
        // at once without showing the overlay.
        val countDownUpNext = meta?.countdownSeconds ?: 0

        if (autoplayFirstVideo && countDownUpNext == 0) {
            // Passes false as the manual flag because no user picked the item; with an empty list
            // nothing is played and nothing is shown.
            upNextList.firstOrNull()?.let { onItemClick?.invoke(it, false) }
            return
        }

        // A binding kept from an earlier call is reused; items from that call are cleared from
        // itemsContainer before new ones are added.
        val binding = upNextBinding ?: UpNextBinding.inflate(
            ViewUtils.getLayoutInflater(container.context), container, false
        )
        binding.itemsContainer.removeAllViews()
        binding.title.text = DefaultBindingElement.translate("upNext.recommendations.title")

        var firstVideo: ContentItem? = null
        var countDownText: TextView? = null

        // The items are shown in reverse order, so the first video ends up last
        upNextList.reversed().forEachIndexed { index, item ->
            val upNextEpisodeBinding = UpNextItemBinding.inflate(
                ViewUtils.getLayoutInflater(binding.root.context), binding.root, false
            )
            ContentMapper.bindUpNextItem(
                item, upNextEpisodeBinding.textTitle,
                upNextEpisodeBinding.imageContent, imageUrl,
                upNextEpisodeBinding.textMetadata
            )
            upNextEpisodeBinding.card.setOnClickListener {
                onItemClick?.invoke(item, true)
            }
            // -1 is MATCH_PARENT for both width and height; the 3 dp margins on the left and right
            // keep the cards apart.
            upNextEpisodeBinding.root.layoutParams = ViewGroup.MarginLayoutParams(-1, -1).apply {
                setMargins(
                    ViewUtils.dpToPx(binding.root.context, 3), 0,
                    ViewUtils.dpToPx(binding.root.context, 3), 0
                )
            }
            // In the reversed list the last index holds the original first item: items [A, B, C]
            // are added as C, B, A, so A at index 2 gets the countdown text and the focus.
            if (index == upNextList.size - 1 && autoplayFirstVideo) {
                firstVideo = item
                countDownText = upNextEpisodeBinding.countDownText
                upNextEpisodeBinding.card.requestFocus()
            }
            binding.itemsContainer.addView(upNextEpisodeBinding.root)
        }

        if (imageUrl.isNotEmpty()) {
            val contentItem = viewModel.descriptor.value?.let { ContentMapper.toContentItem(it) }
            // The image URL is resolved as a template against the current descriptor's content
            // item when one exists; otherwise only the default binding element is used.
            val resolvedUrl = (contentItem?.let { DefaultBindingElement.plusElement(it) } ?: DefaultBindingElement).getUrlOrText(imageUrl)
            val picView = binding.backgroundImage
            ResourceLoader.loadImage(picView, resolvedUrl)

            // View.foreground exists only from API 23, so older devices dim the image with alpha
            // instead of a gradient.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                picView.foreground = DrawableFactory.createGradient(
                    GradientProperty(
                        GradientDirection.UP,
                        OneColor(
                            ViewUtils.getColor(
                                picView, R.color.imageOverlayBackground
                            )
                        )
                    ),
                    ViewUtils.getColorWithAlpha(
                        picView, R.color.imageOverlayBackground, 0.1F
                    )
                )
            else picView.alpha = 0.7F
        }

        // Pauses any timer left from an earlier call. With autoplay the field is then replaced by
        // a new timer; without it the paused timer stays stored, and ON_RESUME would resume it.
        countDownTimer?.pause()

        if (autoplayFirstVideo) {
            // These are null only when the list was empty, and then the method returns before it
            // stores or attaches the binding.
            val video = firstVideo ?: return
            val text = countDownText ?: return
            countDownTimer = UpNextCountDownTimer(
                text,
                "upNext.autoPlay.countDown"
            ).apply {
                // When the countdown ends, the first item is reported with manual false, the same
                // as the zero-countdown path above.
                setOnCountDownFinished {
                    onItemClick?.invoke(video, false)
                }
                start(countDownUpNext, video)
            }
        }

        // Stored before attaching, so the next call reuses this binding and isAttached can find
        // its root.
        upNextBinding = binding

        container.run {
            // Anything else in the container is removed, so the overlay is its only child.
            removeAllViews()
            addView(binding.root)
        }
    }

    /**
     * Initialised during construction, so it exists before registerLifecycleObserver can add it.
     * It only handles pause and resume and never cancels the timer.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                countDownTimer?.resume()
            }
            Lifecycle.Event.ON_PAUSE -> {
                countDownTimer?.pause()
            }
            else -> Unit
        }
    }
}
