/*
 * Unwraps a successful schedule result and resolves each item's binding context.
 */
package tv.accedo.one.app.programlist

import app.api.NetworkResult
import tv.accedo.one.core.model.content.ContentItem

internal suspend fun ProgramListViewModel.fetchScheduleList(
    scheduleResult: NetworkResult<List<ContentItem>>,
): List<ContentItem> {
    // Throws unless the result is a Success.
    val scheduleList = (scheduleResult as NetworkResult.Success).data
    return resolveScheduleBindingContext(scheduleList)
}
