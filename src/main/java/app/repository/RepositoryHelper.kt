/*
 * Resolves content items and their playback data through ContentRepository and PlaybackRepository,
 * and turns thrown errors into NetworkResult.Error values. Playback lookup first finds the item,
 * either by id or by walking a show's feed to a season and then to an episode. It then fetches
 * that item's playback descriptor and bundles both into a PlaybackItem. A separate paging helper
 * merges every page of a paged call into one response.
 */
package app.repository

import app.api.NetworkException
import app.api.NetworkResult
import app.api.getOrThrow
import app.extensions.hasSeasonOrEpisode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PaginatedResponse
import tv.accedo.one.core.network.NetworkErrorCodes

/**
 * Requests 50-item pages starting at page 1 and appends each page's data until pageInfo.hasMore is
 * false; for example, 120 items arrive as 50, 50 and 20 over three calls and yield one response of
 * 120. Exceptions thrown by call propagate to the caller.
 */
suspend fun fetchAll(call: suspend (page: Int, size: Int) -> PaginatedResponse): PaginatedResponse {
    val list = mutableListOf<ContentItem>()
    var currentPage = 1
    val pageSize = 50
    var response = call(currentPage, pageSize)
    while (true) {
        val meta = response.meta
        val collection = response.collection
        val pageInfo = response.pageInfo
        list += response.data
        // Meta, collection and pageInfo come from the last page fetched; only data is accumulated
        // across pages.
        if (!response.pageInfo.hasMore) return PaginatedResponse(meta, collection, list, pageInfo)
        // The pre-increment makes the next call ask for the following page, so page 1 is never
        // requested twice.
        response = call(++currentPage, pageSize)
    }
}

/**
 * Picks the first TV_SHOW_SEASON whose seasonNumber matches, then the first TV_SHOW_EPISODE in
 * that season's feed whose episodeNumber matches. getOrThrow turns a failed feed load into an
 * exception, which the catch blocks map to an Error.
 */
suspend fun ContentRepository.findContentItemByParams(id: String, itemSearchParams: ItemSearchParams): NetworkResult<ContentItem> {
    try {
        val seasonList = getEntireFeed(id).getOrThrow().data
        val season =
            seasonList.filter { it.subtype == "TV_SHOW_SEASON" }.firstOrNull { it.seasonNumber == itemSearchParams.season }
        if (season == null) {
            Logger.log("Season S${itemSearchParams.season} wasn't found.")
            return NetworkResult.Error(NetworkErrorCodes.NO_CODE, RepositoryException())
        }
        // The nested try logs episode-stage failures with the season already found, so the outer
        // catches only see season-stage failures.
        try {
            val episodeList = getEntireFeed(season.id).getOrThrow().data
            val episode =
                episodeList.filter { it.subtype == "TV_SHOW_EPISODE" }.firstOrNull { it.episodeNumber == itemSearchParams.episode }
            if (episode == null) {
                Logger.log("Episode E${itemSearchParams.episode} wasn't found in S{${season.seasonNumber}} (${season.id}).")
                return NetworkResult.Error(NetworkErrorCodes.NO_CODE, RepositoryFailure())
            }
            return NetworkResult.Success(episode)
        } catch (e: NetworkException) {
            Logger.warn(
                e,
                "Episode E${itemSearchParams.episode} wasn't found in S{${season.seasonNumber}} (${season.id}) due to network response."
            )
            // A NetworkException keeps its error code; any other exception falls back to NO_CODE.
            return NetworkResult.Error(e.code, RepositoryFailure(e.cause))
        } catch (e: Exception) {
            Logger.warn(
                e,
                "Episode E${itemSearchParams.episode} wasn't found in S{${season.seasonNumber}} (${season.id}) due to ${e.message}."
            )
            return NetworkResult.Error(NetworkErrorCodes.NO_CODE, RepositoryFailure(e))
        }
    } catch (e: NetworkException) {
        Logger.warn(e, "Season S${itemSearchParams.season} wasn't found due to network response.")
        return NetworkResult.Error(e.code, RepositoryException(e.cause))
    } catch (e: Exception) {
        Logger.warn(e, "Season S${itemSearchParams.season} wasn't found due to ${e.message}.")
        return NetworkResult.Error(NetworkErrorCodes.NO_CODE, RepositoryException(e))
    }
}

/**
 * Runs on Dispatchers.Default and returns early when a step fails. An item lookup failure has no
 * subject, while a descriptor failure carries the resolved content item as its subject.
 */
suspend fun ContentRepository.getPlaybackDescriptorWithContentItem(
    playbackRepository: PlaybackRepository,
    contentId: String,
    contentType: String,
    searchParams: ItemSearchParams?
): NetworkResult<PlaybackItem> = withContext(Dispatchers.Default) {
    val itemResult =
        if ("COLLECTION".equals(contentType, true) && searchParams != null && searchParams.hasSeasonOrEpisode()) {
            findContentItemByParams(contentId, searchParams)
        } else {
            getItemById(contentId, contentType)
        }
    if (itemResult !is NetworkResult.Success) {
        // A result that is neither Success nor Error still becomes an Error with NO_CODE.
        return@withContext if (itemResult is NetworkResult.Error) NetworkResult.Error(
            code = itemResult.code,
            reason = itemResult.reason,
            subject = null
        ) else NetworkResult.Error(NetworkErrorCodes.NO_CODE, null, null)
    }

    val contentItem = itemResult.data
    // A missing videoPlayback reference is sent as an empty string instead of skipping the
    // request.
    val playbackDescriptor = playbackRepository.getPlaybackDescriptor(contentItem.videoPlayback.orEmpty())

    if (playbackDescriptor !is NetworkResult.Success) {
        return@withContext if (playbackDescriptor is NetworkResult.Error) NetworkResult.Error(
            code = playbackDescriptor.code,
            reason = playbackDescriptor.reason,
            subject = contentItem
        ) else NetworkResult.Error(NetworkErrorCodes.NO_CODE, null, contentItem)
    }

    // For collection items, also load the item that the descriptor's self reference points to
    val parentItem =
        if (contentItem.type.equals("COLLECTION", true)) {
            // A failed lookup here is not fatal: contentItemPlayed becomes null and the
            // PlaybackItem is still returned.
            getItemByUrl(playbackDescriptor.data.refs.self).let { if (it is NetworkResult.Success) it.data else null }
        } else null
    val descriptor = playbackDescriptor.data
    return@withContext NetworkResult.Success(
        PlaybackItem(
            playbackInfo = descriptor.playbackInfo,
            markers = descriptor.markers,
            refs = descriptor.refs,
            events = descriptor.events,
            watched = descriptor.watched,
            contentItem = contentItem,
            contentItemPlayed = parentItem
        )
    )
}
