package tv.accedo.one.core.plugins.interfaces

import android.content.Context
import app.repository.ContentRepository
import app.repository.PlaybackRepository
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import tv.accedo.one.core.model.config.OfflineConfig

/**
 * The offline-download plugin; the repositories only drop a previous user's downloads.
 */
interface DownloadManager {
    /** Deletes every download and its metadata. */
    suspend fun clear()

    /** Loaded by PluginLoader from the string resource `download_manager_<key>`. */
    interface Factory {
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
