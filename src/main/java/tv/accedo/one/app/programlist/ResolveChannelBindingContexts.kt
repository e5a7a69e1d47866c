/*
 * Runs bindChannelContext on each channel in parallel and collects the results.
 */
package tv.accedo.one.app.programlist

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import tv.accedo.one.core.model.content.ContentItem

// Resolves every channel concurrently and keeps the input order.
internal suspend fun ProgramListViewModel.resolveChannelBindingContext(
    items: Iterable<ContentItem>,
): List<ContentItem> = coroutineScope {
    // All tasks start before awaitAll, and one failure cancels the others and is rethrown.
    items.map { channel ->
        async {
            bindChannelContext(channel)
        }
    }.awaitAll()
}
