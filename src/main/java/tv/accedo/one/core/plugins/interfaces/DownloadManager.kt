package tv.accedo.one.core.plugins.interfaces

/**
 * The offline-download plugin; the repositories only drop a previous user's downloads.
 */
interface DownloadManager {
    /** Deletes every download and its metadata. */
    suspend fun clear()
}
