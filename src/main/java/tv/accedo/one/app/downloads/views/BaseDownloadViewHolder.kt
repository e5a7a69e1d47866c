package tv.accedo.one.app.downloads.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.accedo.one.app.downloads.DownloadsFragment
import tv.accedo.one.core.plugins.interfaces.DownloadManager

/**
 * Base download view holder
 */
abstract class BaseDownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Same view as itemView, exposed for subclasses.
     */
    val itemRoot: View = itemView


    /**
     * Bind header
     *
     * @param oneDownloadHeader
     */
    open fun bindHeader(oneDownloadHeader: DownloadsFragment.OneDownloadHeader) = Unit

    /**
     * Bind item
     *
     * @param oneDownload
     */
    open fun bindItem(oneDownload: DownloadManager.OneDownload) = Unit

    /**
     * Bind collection
     *
     * @param oneDownloadCollection
     */
    open fun bindCollection(oneDownloadCollection: DownloadsFragment.OneDownloadCollection) = Unit
}
