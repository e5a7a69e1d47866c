/*
 * Fetches channels from epgRepository and returns the NetworkResult, leaving failures to callers.
 */
package tv.accedo.one.app.programlist

import app.api.NetworkResult
import tv.accedo.one.core.model.content.ContentItem

internal suspend fun ProgramListViewModel.fetchChannelsResource(): NetworkResult<List<ContentItem>> {
    return epgRepository.getChannels()
}
