/*
 * Requests one channel's schedule by id, shifted by the view model's currentOffsetDays.
 */
package tv.accedo.one.app.programlist

import app.api.NetworkResult
import tv.accedo.one.core.model.content.ContentItem

internal suspend fun ProgramListViewModel.fetchScheduleResource(
    channel: ContentItem,
): NetworkResult<List<ContentItem>> {
    return epgRepository.getScheduleByChannel(channel.id, currentOffsetDays)
}
