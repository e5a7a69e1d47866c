/*
 * Binds one row of the downloads list, which shows either a collection of downloads or a single
 * download. Colours and tints are resolved once in init, because they do not depend on the bound
 * data; the bind methods later override only the state text colour and the content alpha.
 * bindCollection folds the states of all its downloads into one status line and navigates to a
 * nested downloads screen when tapped. bindItem shows one download's state, expiry and size, and
 * starts a coroutine that fills in playback progress. A tap on an item goes to a shared
 * DownloadActionBinder, which also picks the item's trailing icon.
 */
package app.downloads.items

import android.content.res.ColorStateList
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import app.binding.DownloadActionBinder
import app.databinding.DownloadsItemBinding
import app.downloads.DownloadsFragmentArgs
import app.downloads.list.DownloadListCallback
import app.extensions.ViewUtils
import app.navigation.buildTransition
import actions.ButtonActions
import app.ui.style.ButtonStyles
import app.ui.style.ButtonTextStyles
import app.userdata.UserDataStore
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.accedo.one.app.downloads.DownloadsFragment
import tv.accedo.one.app.downloads.views.BaseDownloadViewHolder
import tv.accedo.one.core.databinding.DefaultBindingElement
import tk.ElementFactory
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.resource.ResourceLoader

/**
 * ViewHolder for a single download or a collection of downloads in the downloads list.
 *
 * @param parent the parent view group in which the new view holder is embedded.
 * @param offlineConfig the offline configuration, used for the duration and expiration formats.
 * @param userDataStore the stored end-user specific data, used to display playback progress.
 * @param downloadManager the download manager holding the downloaded items, passed to the download action handler.
 * @param actionListener the button click listener.
 * @param navController the [NavController], used to open a download collection in the downloads screen.
 */
class DownloadsItemViewHolder(
    private val parent: ViewGroup,
    private val offlineConfig: OfflineConfig,
    private val userDataStore: UserDataStore,
    private val downloadManager: DownloadManager?,
    actionListener: ButtonActions.ActionListener?,
    private val navController: NavController,
    private val binding: DownloadsItemBinding = DownloadsItemBinding.inflate(
        ViewUtils.getLayoutInflater(parent.context), parent, false
    )
) : BaseDownloadViewHolder(binding.root), DownloadListCallback.ItemHolder {
    /**
     * Created once per view holder with isDownloadsPage set. bindItem uses it to resolve the
     * trailing icon and hands it every tap on an item row.
     */
    private val actionHandler = DownloadActionBinder(
        parent.context,
        downloadManager,
        userDataStore,
        actionListener,
        isDownloadsPage = true,
        iconColorRes = R.color.pageParagraphForeground
    )

    /**
     * Holds the playback progress lookup for the currently bound item. It is kept so that a rebind
     * can cancel the earlier lookup before that lookup writes progress into a recycled view.
     */
    private var progressJob: Job? = null

    /**
     * Set to false by bindCollection and true by bindItem, then exposed through isSelected.
     */
    private var selected: Boolean = false

    init {
        val onBackground = ButtonStyles.getViewHolderColor(this, R.color.pageParagraphForeground)
        binding.apply {
            title.setTextColor(onBackground)
            metadata.setTextColor(onBackground)
            state.setTextColor(onBackground)
            icon.imageTintList = ColorStateList.valueOf(onBackground)
            play.apply {
                setImageDrawable(ViewUtils.getDrawableNormalized(binding.root.context, "play_1"))
                imageTintList = ColorStateList.valueOf(
                    ButtonStyles.getViewHolderColor(
                        this@DownloadsItemViewHolder, R.color.imageOverlayHeadingForeground
                    )
                )
            }
            progressBar.apply {
                progressTintList = ColorStateList.valueOf(
                    ButtonStyles.getViewHolderColor(
                        this@DownloadsItemViewHolder, R.color.imageOverlayHeadingForeground
                    )
                )
                // The track behind the progress uses the same colour as the fill, at 20% alpha.
                progressBackgroundTintList = ColorStateList.valueOf(
                    ButtonStyles.getViewHolderColorAlpha(
                        this@DownloadsItemViewHolder, R.color.imageOverlayHeadingForeground, alpha = .2f
                    )
                )
            }
            layout.setBackgroundColor(
                ButtonStyles.getViewHolderColor(
                    this@DownloadsItemViewHolder, R.color.pageBackground
                )
            )
        }

        binding.root.apply {
            ButtonTextStyles.setRippleColor(
                this, R.color.pageParagraphForeground, alpha = 0.2f
            )
        }
    }

    override fun isSelected(): Boolean = selected

    /**
     * Every download in the collection feeds five independent any() flags. Several flags can be
     * true at once, so the when blocks below decide which one wins.
     */
    override fun bindCollection(oneDownloadCollection: DownloadsFragment.OneDownloadCollection) {
        val collection = oneDownloadCollection.contentItem
        // Falls back to the bare default context when the collection has no content item, so
        // translate calls still resolve.
        val bindingContext = collection?.let { DefaultBindingElement.plusElement(it) } ?: DefaultBindingElement
        val id = oneDownloadCollection.id
        // Tries the collection's own title first, then the show title of the first download. An
        // empty downloads list with no collection item gives an empty title.
        val title = collection?.title
            ?: (oneDownloadCollection.downloads).firstOrNull()?.metadata?.contentItem?.tvShowTitle ?: ""
        val downloads = oneDownloadCollection.downloads
        val isExpired = downloads.any { it.state == DownloadManager.DownloadState.EXPIRED }
        val isFailed = downloads.any { it.state == DownloadManager.DownloadState.FAILED }
        val isQueued = downloads.any { it.state == DownloadManager.DownloadState.QUEUED || it.state == DownloadManager.DownloadState.INITIALIZING }
        val isDownloading = downloads.any { it.state == DownloadManager.DownloadState.DOWNLOADING }
        val isPaused = downloads.any { it.state == DownloadManager.DownloadState.PAUSED }
        binding.apply {
            progressBar.visibility = View.GONE
            play.visibility = View.GONE
            this.title.text = title
            // Active states take precedence in the order downloading, paused, queued. Otherwise
            // the row shows the total size and the episode count. For example, downloads of 100,
            // 200 and 300 MB give the summed 600 MB in short form, followed by "• 3" and the
            // translated episode word for a count of 3.
            metadata.text =
                when {
                    isDownloading -> bindingContext.translate("downloads.state.downloading")
                    isPaused -> bindingContext.translate("downloads.state.paused")
                    isQueued -> bindingContext.translate("downloads.state.queued")
                    else -> {
                        val size = downloads.sumOf { it.size }
                        val count = downloads.size
                        Formatter.formatShortFileSize(binding.root.context, size) + " • ${count} ${bindingContext.translate("metadata.episode", count = count)}"
                    }
                }
            // Expired wins over failed when both occur. Otherwise the state line stays empty.
            state.text =
                when {
                    isExpired -> bindingContext.translate("downloads.state.expired")
                    isFailed -> bindingContext.translate("downloads.state.failed")
                    else -> ""
                }
            state.setTextColor(
                ButtonStyles.getViewHolderColor(
                    this@DownloadsItemViewHolder,
                    if (isExpired || isFailed) R.color.inputValidation else R.color.pageParagraphForeground
                )
            )
            icon.setImageDrawable(ViewUtils.getDrawableNormalized(binding.root.context, "arrow_right"))
            // The collection image is loaded by the collection id rather than by any single
            // download's content id.
            ResourceLoader.loadImage(imageContent, id)
            // The row is dimmed to half opacity if any download in it is expired or failed.
            binding.setContentAlpha(if (isExpired || isFailed) .5f else 1f)
            layout.setOnClickListener {
                openCollection(id, title, it)
            }
            selected = false
        }
    }

    /**
     * Binds a single download. The view may be recycled from another row, so progress, tag and job
     * state are reset before new values are shown.
     */
    override fun bindItem(oneDownload: DownloadManager.OneDownload) {
        val contentItem = oneDownload.metadata.contentItem
        // Adds the content item and a "download" element whose expiresAt holds the already
        // formatted expiry string to the context. Translations evaluated against this context can
        // then read both.
        val bindingContext = DefaultBindingElement.plusElement(contentItem).plusElement(
            ElementFactory.create("download", mapOf("expiresAt" to formatExpiry(oneDownload)))
        )
        ResourceLoader.loadImage(binding.imageContent, contentItem.id)
        // The tag records which content id the view last showed. The progress bar is hidden only
        // when the view moves to a different item, so rebinding the same item keeps its current
        // bar until the new progress arrives.
        if (binding.root.tag != contentItem.id) {
            binding.progressBar.visibility = View.GONE
            binding.root.tag = contentItem.id
        }

        // Cancels any lookup still running for a previously bound item before a new one starts.
        progressJob?.cancel()
        // If no lifecycle owner is found, no job starts and the progress bar keeps whatever
        // visibility was set above.
        val lifecycle = ButtonTextStyles.findLifecycleOwner(parent)
        progressJob = lifecycle?.launch {
            userDataStore.getPlaybackProgress(contentItem.id).also {
                // A missing progress value becomes 0, which hides the bar. A percentage of 45
                // shows the bar at 45.
                binding.progressBar.progress = it?.percentage ?: 0
                binding.progressBar.visibility = if (binding.progressBar.progress > 0) View.VISIBLE else View.GONE
            }
        }

        // The play overlay appears only for fully downloaded items.
        binding.play.visibility =
            if (oneDownload.state == DownloadManager.DownloadState.DOWNLOADED) View.VISIBLE else View.GONE
        // Episodes get their number as a prefix, so episode 3 titled "Pilot" reads "3. Pilot".
        val title = if (contentItem.subtype == "TV_SHOW_EPISODE")
            "${contentItem.episodeNumber}. ${contentItem.title}"
        else contentItem.title
        binding.apply {
            this.title.text = title
            // Finished states (downloaded, expired, failed) show the file size, plus the evaluated
            // duration when that is not blank. For example, the row shows "1.2 GB" alone, or "1.2
            // GB • 45 min".
            metadata.text =
                when (oneDownload.state) {
                    DownloadManager.DownloadState.INITIALIZING -> bindingContext.translate("downloads.state.initializing")
                    DownloadManager.DownloadState.QUEUED -> bindingContext.translate("downloads.state.queued")
                    DownloadManager.DownloadState.DOWNLOADING -> bindingContext.translate("downloads.state.downloading")
                    DownloadManager.DownloadState.PAUSED -> bindingContext.translate("downloads.state.paused")
                    DownloadManager.DownloadState.DOWNLOADED,
                    DownloadManager.DownloadState.EXPIRED,
                    DownloadManager.DownloadState.FAILED -> {
                        val duration = bindingContext.evaluate(offlineConfig.properties.durationFormat)
                        var metadataString =
                            Formatter.formatShortFileSize(binding.root.context, oneDownload.size)
                        if (!duration.isBlank())
                            metadataString = "$metadataString • $duration"
                        metadataString
                    }
                }
            // Only downloaded items show the expiry line. In-progress states leave the state text
            // empty.
            state.text =
                when (oneDownload.state) {
                    DownloadManager.DownloadState.DOWNLOADED ->
                        bindingContext.translate("downloads.expiresOn")

                    DownloadManager.DownloadState.EXPIRED -> bindingContext.translate("downloads.state.expired")
                    DownloadManager.DownloadState.FAILED -> bindingContext.translate("downloads.state.failed")
                    else -> ""
                }
            state.setTextColor(
                ButtonStyles.getViewHolderColor(
                    this@DownloadsItemViewHolder,
                    if (unavailableStates.contains(oneDownload.state)) R.color.inputValidation else R.color.pageParagraphForeground
                )
            )
            // The icon reflects the download's current state through the action handler.
            icon.setImageDrawable(actionHandler.resolveIcon(oneDownload))
            binding.setContentAlpha(
                if (unavailableStates.contains(oneDownload.state)) .5f else 1f
            )
            layout.setOnClickListener {
                handleItemAction(contentItem, oneDownload, it)
            }
            selected = true
        }
    }

    /**
     * Builds a context holding the three validity fields of the download descriptor and evaluates
     * the configured expiration format against it. bindItem then places the resulting string into
     * its binding context as expiresAt.
     */
    fun formatExpiry(oneDownload: DownloadManager.OneDownload): String {
        return DefaultBindingElement.plusContext(
            ElementFactory.createContext(
                ElementFactory.create(
                    "download",
                    mapOf(
                        "expiresAt" to oneDownload.metadata.descriptor.validity.expiresAt,
                        "expiresAtEpoch" to oneDownload.metadata.descriptor.validity.expiresAtEpoch,
                        "expiresAtTimestamp" to oneDownload.metadata.descriptor.validity.expiresAtTimestamp
                    )
                )
            )
        ).evaluate(offlineConfig.properties.expirationFormat)
    }

    /**
     * Dims only the text and image containers and returns the binding so calls can be chained.
     */
    fun DownloadsItemBinding.setContentAlpha(alpha: Float): DownloadsItemBinding {
        textContainer.alpha = alpha
        imageContainer.alpha = alpha
        return this
    }

    /**
     * Opens the downloads screen again, passing the collection id and title as arguments, with the
     * standard screen transition.
     */
    private fun openCollection(id: String, title: String, view: View) {
        navController.navigate(
            R.id.downloadsFragment, DownloadsFragmentArgs(id, title).toBundle(), binding.root.context.buildTransition()
        )
    }

    /**
     * Passes the tapped content item and its download to the action handler, which decides what
     * the tap does.
     */
    private fun handleItemAction(contentItem: ContentItem, oneDownload: DownloadManager.OneDownload, view: View) {
        actionHandler.onDownloadAction(contentItem, oneDownload)
    }

    companion object {
        /**
         * These states mark an item as unusable: its state text uses the validation colour and its
         * row is dimmed to half opacity.
         */
        private val unavailableStates = listOf(
            DownloadManager.DownloadState.EXPIRED, DownloadManager.DownloadState.FAILED
        )
    }
}
