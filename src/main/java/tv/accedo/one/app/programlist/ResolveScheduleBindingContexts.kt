package tv.accedo.one.app.programlist

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import tv.accedo.one.core.model.content.ContentItem

// Resolves every schedule item concurrently and keeps the input order.
internal suspend fun ProgramListViewModel.resolveScheduleBindingContext(
    items: Iterable<ContentItem>,
): List<ContentItem> = coroutineScope {
    // One async per item; awaitAll returns results in input order, and an empty input gives an
    // empty list.
    items.map { item ->
        async {
            bindScheduleContext(item)
        }
    }.awaitAll()
}
