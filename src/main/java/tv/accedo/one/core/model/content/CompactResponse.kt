/*
 * Holds a list of compact objects, empty when data is absent.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class CompactResponse(
    val data: List<NoPaginationCompactObject> = emptyList(),
)
