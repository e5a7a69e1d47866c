/*
 * Keeps the downloads list in step with the manager's live download list for as long as the
 * fragment's view lifecycle is active. On each update, the items are filtered by the argument id
 * when one is set and grouped otherwise. The result goes to the adapter, and the adapter's item
 * count then picks the empty or loaded page state.
 */
package tv.accedo.one.app.downloads

import tv.accedo.one.core.plugins.interfaces.DownloadManager

/**
 * Handle download items in response to plugin events.
 */
internal suspend fun DownloadsFragment.DownloadsObserver(downloadManager: DownloadManager) {
    downloadManager.getDownloads().observe(
            getViewLifecycleOwner(), FunctionObserver<List<DownloadManager.OneDownload>> { items ->
                val mFilter: String? = args.id
                val data = when {
                    // A null or blank id counts as no filter, so grouping is used.
                    !mFilter.isNullOrBlank() -> {
                        (filterDownloads(items, mFilter))
                    }

                    else -> {
                        (groupDownloads(items))
                    }
                }
                downloadsAdapter.submitList(data)

                // Check if no downloads have been added
                pageState(when (downloadsAdapter.itemCount == 0) {
                    true -> {
                        (DownloadsFragment.PageState.DOWNLOADS_EMPTY)
                    }

                    false -> {
                        (DownloadsFragment.PageState.DOWNLOADS_LOADED)
                    }

                }
                )
            })
}
