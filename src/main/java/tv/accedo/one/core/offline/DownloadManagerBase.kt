/*
 * Keeps the list of offline download records for content items, stores it in encrypted storage and
 * publishes it as LiveData, while subclasses do the actual media transfer through startDownload,
 * renewDownload and toOneDownloads. The metadatas list is the state the other methods read. Each
 * change goes through replace, or through a direct edit followed by syncDownloads. syncDownloads
 * rewrites the stored list when asked and pushes fresh OneDownload values to the shared list
 * LiveData and to each per-item LiveData handed out by getDownload. Starting a download first
 * publishes a bare placeholder record, then prefetches images, the tv show for episodes, the
 * download descriptor and subtitles before handing the full record to the subclass.
 */
package tv.accedo.one.core.offline

import app.api.NetworkResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.repository.ContentRepository
import app.repository.PlaybackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import tk.ElementFactory
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.resource.ResourceLoader
import app.userdata.PreferencesDataStore
import logging.Logger
import app.secure.CacheStore
import app.secure.SecureFileStorage
import app.extensions.BindingLookups.getUrlOrText
import app.extensions.ignoreResult
import app.extensions.selectLowestResolutionStream
import app.extensions.getValueByKeyPath
import javax.inject.Provider
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.typeOf

/**
 * Subclasses supply the platform downloader; this base owns the records and their publication, and
 * registers itself for preference changes at the end of init.
 */
abstract class DownloadManagerBase constructor(
    val context: Context,
    val offlineConfig: OfflineConfig,
    val contentRepository: ContentRepository,
    val playbackRepository: PlaybackRepository,
    val preferencesDataStore: PreferencesDataStore,
    val networkTimeProvider: Provider<Long>,
) : DownloadManager, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Serializes syncDownloads so a disk write and the publish after it are not interleaved with
     * another sync; the Mutex is not reentrant, so code holding it must not call syncDownloads
     * again.
     */
    private val mutex = Mutex()

    private val secureFileStorage = SecureFileStorage(context, "offlineMode")

    /**
     * Records for every known download, in insertion order; a copy-on-write list, so iteration in
     * clear, toOneDownloads or background coroutines works on a stable snapshot while other
     * coroutines replace entries.
     */
    private val metadatas = CopyOnWriteArrayList<DownloadManager.OneDownload.Metadata>()

    val downloads: MutableLiveData<List<DownloadManager.OneDownload>> =
        MutableLiveData(emptyList())

    /**
     * Per-item LiveData handed out by getDownload; syncDownloads refreshes each entry by id and
     * sets it to null once the item has no record.
     */
    val downloadsById = mutableMapOf<String, MutableLiveData<DownloadManager.OneDownload?>>()

    val mutableLatestErrorEvent: MutableLiveData<DownloadManager.ErrorEvent> = MutableLiveData<DownloadManager.ErrorEvent>()
    override val latestErrorEvent: LiveData<DownloadManager.ErrorEvent>
        get() = mutableLatestErrorEvent


    override suspend fun clear() {
        // Prefetched images are removed for each item and for its tv show, taken from the stored
        // tv show or else the item's tvShowId, before the records are dropped.
        metadatas
            .forEach {
                // Delete resources before remove.
                ResourceLoader.deletePrefetchedResource(it.contentItem.id)
                (it.tvShow?.id ?: it.contentItem.tvShowId)?.let { id ->
                    ResourceLoader.deletePrefetchedResource(id)
                }
            }

        metadatas.clear()
        // Writes the now empty list to disk and publishes empty values to all observers.
        syncDownloads()
    }

    override suspend fun deleteDownload(itemId: String) {
        Logger.log("deleteDownload($itemId)")

        // Unknown ids are ignored.
        val metadata = metadatas.firstOrNull { it.contentItem.id == itemId } ?: return

        metadatas.remove(metadata)
        // The shorter list is persisted and published before the image files are deleted.
        syncDownloads()
        ResourceLoader.deletePrefetchedResource(metadata.contentItem.id)

        // The tv show image is shared by its episodes, so it is deleted only when no remaining
        // record points to the same tv show; for an item with a null tvShowId the let below does
        // nothing.
        if (metadatas.none { it.contentItem.tvShowId == metadata.contentItem.tvShowId }) {
            metadata.contentItem.tvShowId?.let { ResourceLoader.deletePrefetchedResource(it) }
        }
    }

    override suspend fun getDownload(itemId: String): LiveData<DownloadManager.OneDownload?> {
        // Reuses the cached LiveData for this id so earlier observers keep getting updates;
        // setting value directly means the caller must be on the main thread.
        val result = downloadsById[itemId] ?: MutableLiveData()

        result.value = metadatas.toOneDownloads().firstOrNull { it.metadata.contentItem.id == itemId }

        // Registering it lets syncDownloads keep it current.
        downloadsById[itemId] = result

        return result
    }

    override suspend fun getDownloads(): LiveData<List<DownloadManager.OneDownload>> {
        // Recomputed on every call and, like getDownload, set directly, so it needs the main
        // thread.
        downloads.value = metadatas.toOneDownloads()

        return downloads
    }

    override suspend fun isDownloaded(itemId: String): Boolean {
        // Only the DOWNLOADED state counts; a missing record or any other state gives false.
        return metadatas.toOneDownloads()
            .firstOrNull { it.metadata.contentItem.id == itemId }
            ?.state == DownloadManager.DownloadState.DOWNLOADED
    }

    /**
     * Uses postValue, so it can be called from any thread; when no network error is given, an
     * empty Error is logged and published with the item.
     */
    fun postError(
        contentItem: ContentItem,
        message: String,
        error: NetworkResult.Error<*> = NetworkResult.Error<Any>(),
    ) {
        Logger.logError(error.reason, message)
        mutableLatestErrorEvent.postValue(
            DownloadManager.ErrorEvent(
                contentItem,
                error,
            ),
        )
    }

    /**
     * If writeToDisk is true, write the current OneDownload metadatas
     * out to a persisted format securely.
     * The resulting downloads are then published on the main thread.
     */
    suspend fun syncDownloads(
        writeToDisk: Boolean = true,
    ) {
        mutex.withLock {
            if (writeToDisk) {
                // Copied into an ArrayList because the list is stored under the ArrayList type
                // that init reads back.
                val meta = arrayListOf<DownloadManager.OneDownload.Metadata>()
                meta.addAll(metadatas)
                secureFileStorage.write(
                    DOWNLOADS_KEY,
                    meta,
                    typeOf<ArrayList<DownloadManager.OneDownload.Metadata>>(),
                )
            }

            metadatas.toOneDownloads().also {
                // LiveData values are set on the main thread, and the switch happens while the
                // lock is still held, so publishes come out in the same order as syncs.
                withContext(Dispatchers.Main) {
                    downloads.value = it
                    downloadsById.forEach { (key, liveData) ->
                        liveData.value = it.firstOrNull { it.metadata.contentItem.id == key }
                    }
                }
            }
        }
    }

    abstract override fun pauseDownload(id: String)

    abstract override fun resumeDownload(id: String)

    override fun download(contentItem: ContentItem) {
        // Runs on the main thread so getDownload can set LiveData values directly; callers get no
        // result, and failures reach them only through latestErrorEvent.
        GlobalScope.launch(Dispatchers.Main) {
            val download = getDownload(contentItem.id)
            val state = download.value?.state

            // A download that is in progress or paused is left alone, so repeated requests do
            // nothing.
            when (state) {
                DownloadManager.DownloadState.INITIALIZING,
                DownloadManager.DownloadState.QUEUED,
                DownloadManager.DownloadState.DOWNLOADING,
                DownloadManager.DownloadState.PAUSED,
                -> return@launch
                else -> Unit
            }

            // Finished or expired downloads are renewed. A null state, meaning no record, or any
            // other state leads to startDownload.
            val renew = listOf(
                DownloadManager.DownloadState.DOWNLOADED,
                DownloadManager.DownloadState.EXPIRED,
            ).contains(state)

            val oldMetadata = metadatas.firstOrNull { it.contentItem.id == contentItem.id }
            val newMetadata = DownloadManager.OneDownload.Metadata(contentItem)

            // The placeholder takes the old record's position, or is appended for a new item, and
            // is published at once, before any network step runs.
            metadatas.replace(oldMetadata, newMetadata)

            // Prefetch the item image.
            val imageUrl = contentItem.context().getUrlOrText(
                offlineConfig.properties.itemImage,
            )
            // The image is stored under the item id, the same key that clear and deleteDownload
            // delete.
            val cover = ResourceLoader.prefetch(contentItem.id, imageUrl)

            // Episodes also need their tv show, looked up from the item's binding context.
            val tvShow = if (contentItem.subtype == "TV_SHOW_EPISODE") {
                val bindingContext = contentItem.context()
                val tvShowPath = if ("item.refs.tvShow".startsWith("{{")) {
                    bindingContext.evaluate("item.refs.tvShow")
                } else {
                    "item.refs.tvShow"
                }
                // The path is split on dots and looked up in the binding variables; a missing or
                // non-string value yields an empty URL, which is still passed to the repository.
                val tvShowUrl = getValueByKeyPath(bindingContext.variables, tvShowPath.split(".")) as? String ?: ""
                when (
                    val data = withContext(Dispatchers.IO) {
                        contentRepository.getItemByUrl(
                            tvShowUrl,
                        )
                    }
                ) {
                    is NetworkResult.Error -> {
                        // The placeholder stays in the list with failed set, and the error is then
                        // posted with the network result.
                        metadatas.markAsFailed(
                            newMetadata,
                        )
                        postError(
                            contentItem,
                            "Could not fetch tvShow for episode.",
                            data,
                        )
                        return@launch
                    }
                    is NetworkResult.Success -> data.data
                }
            } else {
                null
            }

            if (tvShow != null) {
                val tvShowCover = ResourceLoader.prefetch(
                    tvShow.id,
                    tvShow.context().getUrlOrText(
                        offlineConfig.properties.itemImage,
                    ),
                )
            }

            // Fetch the download descriptor.
            val bindingContext = contentItem.context()
            val downloadPath = if ("item.refs.download".startsWith("{{")) {
                bindingContext.evaluate("item.refs.download")
            } else {
                "item.refs.download"
            }
            val downloadUrl = getValueByKeyPath(bindingContext.variables, downloadPath.split(".")) as? String ?: ""
            val descriptor = when (
                val data = withContext(Dispatchers.IO) {
                    playbackRepository.getDownloadDescriptor(
                        downloadUrl,
                    )
                }
            ) {
                is NetworkResult.Error -> {
                    // Without entitlement the record is removed entirely, along with its
                    // prefetched images, instead of being kept as failed.
                    if (data.code == NetworkErrorCodes.ENTITLEMENT_REQUIRED) {
                        deleteDownload(contentItem.id)
                    } else {
                        metadatas.markAsFailed(
                            newMetadata,
                        )
                    }

                    postError(
                        contentItem,
                        "Failed to fetch downloadDescriptor. Not doing anything.",
                        data,
                    )

                    return@launch
                }
                is NetworkResult.Success -> data.data
            }

            // Only one stream is downloaded, the lowest-resolution one in the descriptor; null
            // means none was usable.
            val downloadInfo = descriptor.downloadInfo.selectLowestResolutionStream()
            if (downloadInfo == null) {
                metadatas.markAsFailed(
                    newMetadata,
                )
                postError(contentItem, "No downloadable streams found in DownloadDescriptor.")
                return@launch
            }

            // Each subtitle is prefetched under a key built from the item id and the subtitle
            // internalId, for example item 42 with subtitle en gives 42_en_vtt. map is inline, so
            // the return in the lambda ends the whole coroutine, and one failed subtitle fails the
            // download.
            val subtitles = descriptor.downloadInfo.subtitles.map {
                val subtitle = ResourceLoader.prefetch("${contentItem.id}_${it.internalId}_vtt", it.url)
                if (subtitle == null) {
                    metadatas.markAsFailed(
                        newMetadata,
                    )
                    postError(contentItem, "Failed to fetch sidecar subtitle '${it.url}'")
                    return@launch
                }

                val uriToSubtitle = Uri.fromFile(subtitle)
                // The subtitle URL in the descriptor copy is swapped for a file URI to the local
                // copy.
                it.copy(url = uriToSubtitle.toString())
            }

            val finalDescriptorCopy = descriptor.copy(
                downloadInfo = descriptor.downloadInfo.copy(
                    subtitles = subtitles,
                ),
            )

            // This full record replaces the placeholder only after the subclass call, so while the
            // subclass runs the list still holds the placeholder.
            val metadata = DownloadManager.OneDownload.Metadata(
                contentItem,
                tvShow,
                downloadInfo,
                finalDescriptorCopy,
            )

            val downloadInitiated = if (renew) {
                renewDownload(metadata)
            } else {
                startDownload(metadata)
            }

            // The failed flag records whether the subclass reported that the download was
            // initiated.
            metadatas.replace(
                newMetadata,
                metadata.copy(
                    failed = !downloadInitiated,
                ),
            )

            if (!downloadInitiated) {
                postError(contentItem, "The underlying downloadManager has failed while performing start/renew download.")
            }
        }.ignoreResult()
    }

    /**
     * Returns whether the platform download was initiated; false leaves the record marked failed
     * and posts an error.
     */
    abstract suspend fun startDownload(metadata: DownloadManager.OneDownload.Metadata): Boolean

    abstract suspend fun renewDownload(metadata: DownloadManager.OneDownload.Metadata): Boolean

    /**
     * Decides each record's state; every read here, including isDownloaded and the published
     * values, goes through it.
     */
    abstract suspend fun List<DownloadManager.OneDownload.Metadata>.toOneDownloads(): List<DownloadManager.OneDownload>

    /**
     * Because replace appends when the item is missing, marking a record that was deleted in the
     * meantime adds it back as failed.
     */
    private suspend fun MutableList<DownloadManager.OneDownload.Metadata>.markAsFailed(
        itemToMarkFailed: DownloadManager.OneDownload.Metadata,
    ) = replace(
        itemToMarkFailed,
        itemToMarkFailed.copy(
            failed = true,
        ),
    )

    /**
     * Binding context used for the image URLs and the key-path lookups.
     */
    private fun ContentItem.context() = ElementFactory.createContext(this)

    companion object {
        // Storage key of the persisted list, shared by syncDownloads and init.
        private const val DOWNLOADS_KEY = "oneDownloads"
    }

    // Replaces the item at its position, or appends the replacement when the item is absent.
    private suspend fun MutableList<DownloadManager.OneDownload.Metadata>.replace(
        itemToReplace: DownloadManager.OneDownload.Metadata?,
        itemToReplaceWith: DownloadManager.OneDownload.Metadata,
    ) {
        // Example: replacing B in [A, B, C] finds index 1, removes B to get [A, C], then inserts
        // at 1 to give [A, B', C]. A null or absent item gives index -1, remove does nothing and
        // the replacement is appended. Matching uses equals, so the first equal record is the one
        // replaced.
        val index = this.indexOf(itemToReplace)
        this.remove(itemToReplace)

        if (index >= 0) {
            this.add(index, itemToReplaceWith)
        } else {
            this.add(itemToReplaceWith)
        }

        // Only publishes; the list reaches disk on the next syncDownloads call that leaves
        // writeToDisk true.
        syncDownloads(false)
    }

    init {
        // Loading runs in the background, so metadatas can still be empty when the first calls
        // arrive.
        GlobalScope.launch {
            try {
                metadatas.addAll(
                    secureFileStorage.read<ArrayList<DownloadManager.OneDownload.Metadata>>(
                        DOWNLOADS_KEY,
                        typeOf<ArrayList<DownloadManager.OneDownload.Metadata>>(),
                    ).map {
                        // A stored record with a blank video stream URL is loaded as failed rather
                        // than dropped.
                        if (it.videoStream.url.isBlank()) {
                            it.copy(
                                failed = true,
                            )
                        } else {
                            it
                        }
                    },
                )
            } catch (e: CacheStore.StorageException) {
                // If the store cannot be read, the exception is logged and loading continues with
                // an empty list.
                Logger.logException(e)
            }
            // Registered only after loading ends, whether or not the read succeeded.
            preferencesDataStore.prefs().registerOnSharedPreferenceChangeListener(this@DownloadManagerBase)
        }
    }
}
