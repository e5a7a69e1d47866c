/*
 * Serializable paging metadata whose defaults describe an empty first page of size twenty.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class PageInfo(
    val hasMore: Boolean = false,
    val page: Int = 1,
    val pageSize: Int = 20,
    val total: Int = 0,
)
