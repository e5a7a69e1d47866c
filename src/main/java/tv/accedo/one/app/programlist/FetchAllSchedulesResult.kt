/*
 * Converts the ContentItem-keyed schedule map into key and list pairs through enrichScheduleItems.
 */
package tv.accedo.one.app.programlist

import tv.accedo.one.core.model.content.ContentItem

internal suspend fun ProgramListViewModel.fetchAllSchedulesResult(
    scheduleMap: LinkedHashMap<ContentItem, List<ContentItem>>,
): List<Pair<ContentItem, List<ContentItem>>> {
    return scheduleMap.enrichScheduleItems()
}
