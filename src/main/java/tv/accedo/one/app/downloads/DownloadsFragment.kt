/*
 * Shows the device's downloads in one RecyclerView of mixed rows: season headers, show collections
 * and single downloads, with the adapter choosing a view holder by the row's class. onViewCreated
 * sets up the list and a swipe helper, shows the loading state, then resolves the DownloadManager
 * on the view's lifecycle scope. With no manager it shows the empty state; otherwise
 * DownloadsObserver takes over. groupDownloads and filterDownloads shape the raw download list
 * into rows for the two modes. Every view change goes through the nullable binding, which is only
 * set between onCreateView and onDestroyView, and pageState is the one switch between spinner,
 * list and empty view.
 */
package tv.accedo.one.app.downloads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DownloadsFragmentBinding
import app.downloads.DownloadsFragmentArgs
import app.downloads.items.DownloadsHeaderViewHolder
import app.downloads.items.DownloadsItemViewHolder
import app.downloads.list.DownloadListCallback
import app.navigation.NavigationListener
import app.repository.ConfigRepository
import app.userdata.UserDataStore
import downloads.InjectingDownloadsFragment
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.launch
import tk.ElementFactory
import tv.accedo.one.app.downloads.views.BaseDownloadViewHolder
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.DownloadManager

/**
 * The downloads screen: every download, with the episodes of a show grouped into one collection
 * row, or (with a collection id in its arguments) the episodes of one show by season. A single
 * download is removed by swiping it away.
 */
class DownloadsFragment : InjectingDownloadsFragment() {

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var userDataStore: UserDataStore

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    /** Gives null when no download plugin is enabled. */
    @Inject
    lateinit var downloadManagerProvider: Provider<DownloadManager?>

    @Inject
    lateinit var analytics: OneAnalytics

    /**
     * Resolved on first access, so title and analyticsParams must only run once the fragment holds
     * its arguments.
     */
    internal val args: DownloadsFragmentArgs by NavArgsLazy(DownloadsFragmentArgs::class, ArgumentsProvider(this))

    /**
     * Created with the fragment, so it outlives each view; onDestroyView unhooks it from the
     * destroyed RecyclerView.
     */
    internal val downloadsAdapter = DownloadsAdapter()

    /**
     * Null outside the view's lifetime; every use checks it, so late callbacks do nothing.
     */
    private var binding: DownloadsFragmentBinding? = null

    /**
     * Lazy because requireContext and findNavController need an attached fragment inside a nav
     * host; the first item view holder created is what builds it.
     */
    private val navigator: NavigationListener by lazy {
        navigationListenerFactory.create(requireContext(), findNavController(), requestActivityForResult)
    }

    /**
     * Shared by the navigation bar and the screen analytics, so both report the same name.
     */
    private val title: String
        get() = args.title ?: DefaultBindingElement.translate("downloads.title", fallback = "Downloads")

    enum class PageState { LOADING, DOWNLOADS_EMPTY, DOWNLOADS_LOADED }

    /** A season heading in the list of one show's downloads. */
    class OneDownloadHeader(val title: String)

    /** The downloads of one show, shown as one row that opens them. */
    class OneDownloadCollection(
        val id: String,
        val contentItem: ContentItem?,
        val downloads: List<DownloadManager.OneDownload>
    )

    /**
     * Adds a "screen" element with this title and type "downloads" to the default context; it is
     * sent again on every onResume.
     */
    fun analyticsParams(): BindingContext = DefaultBindingElement.plusElement(
        ElementFactory.create("screen", mapOf("title" to title, "type" to "downloads"))
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = DownloadsFragmentBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onDestroyView() {
        // Clearing the adapter before the view goes lets the RecyclerView drop its view holders
        // and unregister from the fragment-held adapter, so the adapter keeps no link to a dead
        // view.
        binding?.recyclerView?.adapter = null
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        analytics.track("screen.view", analyticsParams())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.navigationBar.setup(viewLifecycleOwner, title)
        binding.loadingSpinner.applyColors(false)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = downloadsAdapter
        // The swiped position is read with getOrNull and a safe cast, so swiping a header, a
        // collection row or a stale position deletes nothing; deletion runs on the view's scope
        // and stops if the view is destroyed.
        ItemTouchHelper(DownloadListCallback { position ->
            val download = downloadsAdapter.currentList.getOrNull(position) as? DownloadManager.OneDownload
            if (download != null) viewLifecycleOwner.lifecycleScope.launch { DeleteDownloadAction(download) }
        }).attachToRecyclerView(binding.recyclerView)

        // The spinner shows while the manager is resolved, before any download data exists.
        pageState(PageState.LOADING)
        viewLifecycleOwner.lifecycleScope.launch {
            val downloadManager = downloadManagerProvider.get()
            if (downloadManager == null) pageState(PageState.DOWNLOADS_EMPTY)
            else DownloadsObserver(downloadManager)
        }
    }

    /**
     * Exactly one of spinner, list and empty view stays visible for each state.
     */
    internal fun pageState(state: PageState) {
        val binding = binding ?: return
        binding.loadingSpinner.visibility = if (state == PageState.LOADING) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (state == PageState.DOWNLOADS_LOADED) View.VISIBLE else View.GONE
        binding.noResultView.visibility = if (state == PageState.DOWNLOADS_EMPTY) View.VISIBLE else View.GONE
        // Texts are set only for the empty state; the message falls back to an empty string.
        if (state == PageState.DOWNLOADS_EMPTY) {
            binding.noResultView.setTitle(DefaultBindingElement.translate("downloads.emptyState.title", fallback = "No downloads"))
            binding.noResultView.setDescription(DefaultBindingElement.translate("downloads.emptyState.message", fallback = ""))
        }
    }

    /** Single downloads as they are; the episodes of one show as one collection, where its first episode stands. */
    internal fun groupDownloads(items: List<DownloadManager.OneDownload>): List<Any> {
        // Example: [A (show s1), B (no show), C (s1)] gives shows {s1: [A, C]}, so the result is
        // [collection s1 of A and C, B]: the collection takes A's place and C is dropped because
        // it is not the group's first element by identity.
        val shows = items.filter { it.showId() != null }.groupBy { it.showId() }
        return items.mapNotNull { download ->
            val showId = download.showId() ?: return@mapNotNull download
            // Safe: every download with a non-null show id was grouped under it above.
            val episodes = shows.getValue(showId)
            if (episodes.first() !== download) null
            else OneDownloadCollection(showId, download.metadata.tvShow, episodes)
        }
    }

    /** The episodes of the show [filter], by season and episode, each season under its heading. */
    internal fun filterDownloads(items: List<DownloadManager.OneDownload>, filter: String): List<Any> =
        items.filter { it.showId() == filter }
            .sortedWith(SeasonComparator<DownloadManager.OneDownload>().thenComparing(EpisodeComparator()))
            .groupBy { it.metadata.contentItem.tvShowSeasonSeasonNumber }
            .flatMap { (season, downloads) ->
                val heading = DefaultBindingElement.plusElement(ElementFactory.create("season", mapOf("number" to season)))
                    .translate("downloads.seasonHeader", fallback = "Season ${season ?: ""}".trim())
                // Rows follow the sorted order, each season's downloads after its header. The
                // fallback trims, so a null season number gives "Season" rather than "Season " and
                // season 2 gives "Season 2".
                listOf(OneDownloadHeader(heading)) + downloads
            }

    /**
     * The show's own id wins over the content item's show id; null means a standalone download,
     * kept single by groupDownloads and never matched by filterDownloads.
     */
    private fun DownloadManager.OneDownload.showId(): String? =
        metadata.tvShow?.id ?: metadata.contentItem.tvShowId

    /** The rows of the list; a new list shows at once, so the observer reads its count right after. */
    internal inner class DownloadsAdapter : RecyclerView.Adapter<BaseDownloadViewHolder>() {
        var currentList: List<Any> = emptyList()
            private set

        @android.annotation.SuppressLint("NotifyDataSetChanged")
        fun submitList(items: List<Any>) {
            currentList = items
            // Every row is rebound at once, so currentList and getItemCount agree as soon as
            // submitList returns.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = currentList.size

        /**
         * Anything that is neither a header nor a collection is treated as a single download row.
         */
        override fun getItemViewType(position: Int): Int = when (currentList[position]) {
            is OneDownloadHeader -> TYPE_HEADER
            is OneDownloadCollection -> TYPE_COLLECTION
            else -> TYPE_ITEM
        }

        /**
         * Headers get their own holder; collections and single downloads share the item holder,
         * given the first enabled offline config (else a default one) and the provider's current
         * manager, which may be null.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDownloadViewHolder =
            if (viewType == TYPE_HEADER) DownloadsHeaderViewHolder(parent)
            else DownloadsItemViewHolder(
                parent,
                configRepository.getS3ConfigOrDefault().features.offline.find { it.enabled } ?: OfflineConfig(),
                userDataStore,
                downloadManagerProvider.get(),
                navigator,
                findNavController()
            )

        override fun onBindViewHolder(holder: BaseDownloadViewHolder, position: Int) {
            // No else branch: a row of any other class is left unbound.
            when (val item = currentList[position]) {
                is OneDownloadHeader -> holder.bindHeader(item)
                is OneDownloadCollection -> holder.bindCollection(item)
                is DownloadManager.OneDownload -> holder.bindItem(item)
            }
        }
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val TYPE_COLLECTION = 2
    }
}
