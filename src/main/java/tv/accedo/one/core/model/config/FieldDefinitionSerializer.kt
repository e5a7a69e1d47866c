package tv.accedo.one.core.model.config

import extensions.toPlainMap
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonObject

object FieldDefinitionSerializer : KSerializer<FieldDefinition> {

    /**
     * A descriptor with no elements, since the value is encoded as a map.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tv.accedo.one.core.model.config.FieldDefinition", null, 0)

    override fun deserialize(decoder: Decoder): FieldDefinition {
        // Reads any JSON object, then flattens it to a plain map. The cast is unchecked, so
        // non-string values are not rejected here.
        return decoder.decodeSerializableValue(JsonObject.serializer()).toPlainMap().let {
            FieldDefinition(it as Map<String, String>)
        }
    }

    override fun serialize(encoder: Encoder, value: FieldDefinition) {
        // Writes every entry as a flat string-to-string object, the same shape deserialize reads
        // back.
        encoder.encodeSerializableValue(MapSerializer(String.serializer(), String.serializer()), value)
    }

}
