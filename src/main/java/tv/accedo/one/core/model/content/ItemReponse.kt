/*
 * Wraps one content item response and decodes its data field through ContentItemSerializer.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class ItemReponse(
    @Serializable(with = ContentItemSerializer::class)
    val data: ContentItem = ContentItem(),
)
