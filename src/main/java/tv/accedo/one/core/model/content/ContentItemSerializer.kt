package tv.accedo.one.core.model.content

import gh.MapSerializer
import gh.serializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonObject
import app.extensions.AnySerializer
import app.extensions.objectToMap

object ContentItemSerializer : KSerializer<ContentItem> {

    /**
     * Hand-built descriptor with no elements; the shape is defined only by the map handling below.
     */
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tv.accedo.one.core.model.content.ContentItem", null, 0)

    /**
     * Reads any JSON object and converts it to a plain map, so unknown keys are kept.
     */
    override fun deserialize(decoder: Decoder): ContentItem =
        ContentItem(decoder.decodeSerializableValue(JsonObject.serializer()).objectToMap())

    /**
     * Writes the entries back as a string-keyed map, with values handled by AnySerializer.
     */
    override fun serialize(encoder: Encoder, value: ContentItem) =
        MapSerializer(String.serializer(), AnySerializer).serialize(encoder, value)
}
