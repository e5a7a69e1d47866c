/*
 * Converts ContentItem to and from JSON: decoding reads a JsonObject and turns it into a plain map
 * for the constructor, while encoding writes the item's entries as a String-keyed map.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.json.JsonObject
import app.extensions.AnySerializer
import app.extensions.JsonConverter.objectToMap

object ContentItemSerializer : KSerializer<ContentItem> {

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("tv.accedo.one.core.model.content.ContentItem")

    /**
     * objectToMap's result is cast to Map<String, Any> without a check, so its value types depend
     * on that converter.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ContentItem =
        ContentItem(decoder.decodeSerializableValue(JsonObject.serializer()).objectToMap() as Map<String, Any>)

    /**
     * ContentItem is itself a Map, so it is handed to MapSerializer directly, with AnySerializer
     * encoding each value.
     */
    override fun serialize(encoder: Encoder, value: ContentItem) =
        MapSerializer(String.serializer(), AnySerializer).serialize(encoder, value)
}
