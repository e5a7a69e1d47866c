/*
 * Orders downloads by their content item's episode number, casting each argument to a download; a
 * null number sorts first.
 */
package tv.accedo.one.app.downloads

import tv.accedo.one.core.plugins.interfaces.DownloadManager

internal class EpisodeComparator<T> : Comparator<T?> {
    override fun compare(a: T?, b: T?): Int {
        return compareValues(
            (a as DownloadManager.OneDownload).metadata.contentItem.episodeNumber,
            (b as DownloadManager.OneDownload).metadata.contentItem.episodeNumber
        )
    }
}
