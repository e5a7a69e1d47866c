/*
 * Unwraps a successful channel result and resolves each channel's binding context.
 */
package tv.accedo.one.app.programlist

import app.api.NetworkResult
import tv.accedo.one.core.model.content.ContentItem

internal suspend fun ProgramListViewModel.fetchChannelsList(
    channelsResult: NetworkResult<List<ContentItem>>,
): List<ContentItem> {
    // Throws unless the result is a Success.
    val channelsList = (channelsResult as NetworkResult.Success).data
    return resolveChannelBindingContext(channelsList)
}
