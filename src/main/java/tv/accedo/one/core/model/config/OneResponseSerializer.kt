/*
 * Custom serializer that reads one JSON value into both a typed OneConfig and a raw map of the
 * same JSON, and writes back only the typed config.
 */
package tv.accedo.one.core.model.config

import app.extensions.JsonConverter.objectToMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import parser.PageResponseParser

object OneResponseSerializer : KSerializer<OneConfigResponse> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("tv.accedo.one.core.model.config.OneConfigResponse"){
        element("config", OneConfig.serializer().descriptor)
        element("raw", JsonObject.serializer().descriptor)
    }

    /**
     * Reading a JsonElement works only with a JSON decoder, so this serializer cannot be used with
     * other formats.
     */
    override fun deserialize(decoder: Decoder): OneConfigResponse {
        // The same element is read both as the raw object and as the typed config
        val element = decoder.decodeSerializableValue(JsonElement.serializer())
        // Both decodes use PageResponseParser.json rather than the incoming decoder, so that
        // instance's settings apply to the typed model and the raw map.
        val rawObject = PageResponseParser.json.decodeFromJsonElement<JsonObject>(element)
        val model = PageResponseParser.json.decodeFromJsonElement<OneConfig>(element)
        return OneConfigResponse(model, rawObject.objectToMap())
    }

    /**
     * The raw map is dropped here, so any key OneConfig does not model is lost on a round trip.
     */
    override fun serialize(encoder: Encoder, value: OneConfigResponse) {
        encoder.encodeSerializableValue(OneConfig.serializer(), value.config)
    }
}
