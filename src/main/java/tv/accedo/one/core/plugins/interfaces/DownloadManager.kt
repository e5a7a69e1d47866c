/*
 * Defines the offline-download plugin contract. A factory builds the plugin from the offline
 * config, the content and playback repositories, the preferences store and a network time source.
 * download and the pause, resume and delete calls act on single items. getDownload and
 * getDownloads return LiveData whose OneDownload values carry state, progress and size. Failures
 * reach the UI through latestErrorEvent.
 */
package tv.accedo.one.core.plugins.interfaces

import android.content.Context
import androidx.lifecycle.LiveData
import app.api.NetworkResult
import app.repository.ContentRepository
import app.repository.PlaybackRepository
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.VideoStream

/**
 * The offline-download plugin: downloads items for offline play and reports their state.
 */
interface DownloadManager {
    /** The last download that failed; the launcher shows it as a banner. */
    val latestErrorEvent: LiveData<ErrorEvent>

    /** Deletes every download and its metadata. */
    suspend fun clear()

    /**
     * Removes one download by item id; clear removes them all.
     */
    suspend fun deleteDownload(itemId: String)

    /**
     * The LiveData's value is nullable, so observers must handle an item that has no download.
     */
    suspend fun getDownload(itemId: String): LiveData<OneDownload?>

    /**
     * Returns one LiveData over every download, which observers can follow as the list changes.
     */
    suspend fun getDownloads(): LiveData<List<OneDownload>>

    suspend fun isDownloaded(itemId: String): Boolean

    fun pauseDownload(id: String)

    fun resumeDownload(id: String)

    /** Starts a download, or renews the licence of one that is downloaded or expired. */
    fun download(contentItem: ContentItem)

    enum class DownloadState { INITIALIZING, QUEUED, DOWNLOADING, PAUSED, DOWNLOADED, EXPIRED, FAILED }

    /** One download: its stored metadata, its state, progress in percent and size in bytes. */
    data class OneDownload(
        val metadata: Metadata,
        val state: DownloadState,
        val progress: Float = 0f,
        val size: Long = 0L,
    ) {
        /** What is stored for a download; the stream and descriptor are empty until the descriptor is fetched. */
        @Serializable
        data class Metadata(
            val contentItem: ContentItem,
            val tvShow: ContentItem? = null,
            val videoStream: VideoStream = VideoStream(),
            val descriptor: DownloadDescriptor = DownloadDescriptor(),
            val failed: Boolean = false,
        )
    }

    /** A failed download of [payload]; [isHandled] once shown. */
    class ErrorEvent(
        val payload: ContentItem,
        val error: NetworkResult.Error<*>,
        var isHandled: Boolean = false,
    )

    /** Loaded by PluginLoader from the string resource `download_manager_<key>`. */
    interface Factory {
        /**
         * networkTimeProvider is a Provider, so the plugin can ask for the time whenever it needs
         * it instead of getting one fixed value at creation.
         */
        fun create(
            context: Context,
            offlineConfig: OfflineConfig,
            contentRepository: ContentRepository,
            playbackRepository: PlaybackRepository,
            preferencesDataStore: PreferencesDataStore,
            networkTimeProvider: Provider<Long>,
        ): DownloadManager
    }
}
