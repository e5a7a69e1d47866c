/*
 * Converts a FieldDefinition to and from JSON. Decoding reads a JSON object, turns it into a map
 * and wraps it in a new FieldDefinition. Encoding writes the definition back as a flat
 * string-to-string JSON object.
 */
package tv.accedo.one.core.model.config

import app.extensions.JsonConverter.objectToMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.json.JsonObject

object FieldDefinitionSerializer : KSerializer<FieldDefinition> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("tv.accedo.one.core.model.config.FieldDefinition")

    override fun deserialize(decoder: Decoder): FieldDefinition {
        return decoder.decodeSerializableValue(JsonObject.serializer()).objectToMap().let {
            FieldDefinition(it as Map<String, String>)
        }
    }

    override fun serialize(encoder: Encoder, value: FieldDefinition) {
        // FieldDefinition is itself a HashMap<String, String>, so it goes straight to the map
        // serializer and every entry becomes one JSON property.
        encoder.encodeSerializableValue(MapSerializer(String.serializer(), String.serializer()), value)
    }

}
