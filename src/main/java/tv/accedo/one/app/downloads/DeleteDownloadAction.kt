/*
 * Tracks a removal analytics event, then deletes the download by its content item id; with no
 * download manager available, only the event is tracked.
 */
package tv.accedo.one.app.downloads

import tv.accedo.one.core.plugins.interfaces.DownloadManager

internal suspend fun DownloadsFragment.DeleteDownloadAction(download: DownloadManager.OneDownload) {
    // track event
    analytics.track("action.downloadsRemove", analyticsParams())

    // delete download
    val downloadManager = downloadManagerProvider.get()
    if (downloadManager != null) {
        val id: String = download.metadata.contentItem.id
        downloadManager.deleteDownload(id)
    }
}
