package app.extensions

import android.content.Context
import androidx.annotation.RawRes
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

object JsonConverter {
    /**
     * If deserialization fails, we can deserialize from a fallback.
     */
    fun <T> Json.decodeWithFallback(
        context: Context,
        deserializer: DeserializationStrategy<out T>,
        jsonElement: JsonElement?,
        @RawRes fallbackRawRes: Int,
    ): T = try {
        // A null element throws here and so also falls through to the fallback resource.
        decodeFromJsonElement(deserializer, jsonElement!!)
    } catch (_: Exception) {
        // An invalid fallback resource throws out of this method.
        decodeFromString(
            deserializer,
            context.readRawResourceText(fallbackRawRes),
        )
    }

    /**
     * Converts a JSON element to plain values: objects to maps, arrays to
     * lists, strings to their content and other primitives to Boolean,
     * Float or Int (null if none of them fits). JsonNull becomes an
     * instance of Any, which is non-null.
     */
    fun JsonElement.toPlainObject(): Any? = when (this) {
        is JsonObject -> objectToMap()
        is JsonArray -> arrayToList()
        is JsonPrimitive -> primitiveToValue()
    }

    fun JsonPrimitive.primitiveToValue(): Any? =
        when (this) {
            is JsonNull -> Any()
            else ->
                if (isString)
                    // Quoted strings keep their text even when it looks like a number or boolean.
                    content
                else (booleanOrNull ?: intOrNull ?: longOrNull ?: floatOrNull)
        }

    fun JsonArray.arrayToList(): List<Any?> =
        this.map { it.toPlainObject() }

    fun JsonObject.objectToMap(): Map<String, Any?> =
        mapValues {
            it.value.toPlainObject()
        }
}
