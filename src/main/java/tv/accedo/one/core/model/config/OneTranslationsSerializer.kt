/*
 * Reads a translations JSON object into OneTranslations, keeping a parsed map of every top-level
 * key and each key's value re-encoded as JSON text. Writing emits only the parsed map through a
 * string-keyed map serializer, so the raw text is rebuilt on each read and never written.
 */
package tv.accedo.one.core.model.config

import app.extensions.AnySerializer
import app.extensions.JsonConverter.objectToMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object OneTranslationsSerializer : KSerializer<OneTranslations> {
    /**
     * Shared by the descriptor and serialize so that both describe the same map shape.
     */
    private val translationsSerializer = MapSerializer(String.serializer(), AnySerializer)

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("tv.accedo.one.core.model.config.OneTranslations") {
            element("translations", translationsSerializer.descriptor, isOptional = true)
        }

    override fun deserialize(decoder: Decoder): OneTranslations {
        // Fails when the root is not a JSON object or the decoder is not a JSON decoder.
        val rawJson = decoder.decodeSerializableValue(JsonObject.serializer())
        // Generics are erased, so the cast checks only that the result is a Map, not its key or
        // value types.
        @Suppress("UNCHECKED_CAST")
        val parsedContent = rawJson.objectToMap() as Map<String, Any>
        // toString gives JSON text, so {"translations":{"a":"b"}} maps translations to the string
        // {"a":"b"}, and a string value keeps its quotes.
        val jsonByNamespace = rawJson.mapValues { (_, value) -> value.toString() }

        return OneTranslations(
            translations = parsedContent,
            jsonByNamespace = jsonByNamespace
        )
    }

    override fun serialize(encoder: Encoder, value: OneTranslations) {
        encoder.encodeSerializableValue(translationsSerializer, value.translations)
    }
}
