package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

/**
 * One page of a feed or collection: its items, the collection itself and the paging state.
 */
@Serializable
data class PaginatedResponse(
    val meta: Meta = Meta(),
    val collection: ContentItem = ContentItem(),
    val data: List<ContentItem> = emptyList(),
    val pageInfo: PageInfo = PageInfo(),
)
