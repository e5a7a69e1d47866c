package tv.accedo.one.app.programlist

import app.api.NetworkResult
import tv.accedo.one.core.model.content.ContentItem

/**
 * The Triple holds two Long values followed by the channel-to-schedule map.
 */
internal suspend fun ProgramListViewModel.fetchAllSchedulesResource():
    NetworkResult<Triple<Long, Long, LinkedHashMap<ContentItem, List<ContentItem>>>> {
    // Both time bounds are left at their defaults.
    return epgRepository.getScheduleByPeriod()
}
