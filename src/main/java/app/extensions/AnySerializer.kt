/*
 * Converts untyped values to and from JSON for kotlinx.serialization. Decoding reads a JsonElement
 * and turns it into maps, lists and plain values through JsonConverter.toPlainObject. Encoding
 * dispatches on the runtime type, and maps and lists recurse through AnySerializer itself for
 * their entries and elements.
 */
package app.extensions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.json.JsonElement

/**
 * Serializer for untyped JSON values. Booleans, Ints, Floats, Strings,
 * maps and lists are written; values of other types are skipped.
 */
object AnySerializer : KSerializer<Any> {
    /**
     * A class descriptor named "kotlin.Any" with no elements.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("kotlin.Any")

    override fun deserialize(decoder: Decoder): Any = with(JsonConverter) {
        // The non-null assertion throws when toPlainObject returns null, which happens for a
        // non-string primitive that fits none of Boolean, Int, Long or Float.
        decoder.decodeSerializableValue(JsonElement.serializer()).toPlainObject()!!
    }

    override fun serialize(
        encoder: Encoder,
        value: Any,
    ) {
        // The casts are unchecked, so map keys are taken to be Strings without a check.
        when (value) {
            is Boolean -> encoder.encodeBoolean(value)
            is Int -> encoder.encodeInt(value)
            is Float -> encoder.encodeFloat(value)
            is String -> encoder.encodeString(value)
            is Map<*, *> -> MapSerializer(String.serializer(), AnySerializer).serialize(
                encoder,
                value as Map<String, Any>,
            )
            is List<*> -> ListSerializer(AnySerializer).serialize(
                encoder,
                value as List<Any>,
            )
        }
    }
}
