/*
 * Json extensions that forward to kotlinx.serialization's experimental stream decoding and
 * encoding, keeping the opt-in annotation here so callers need no opt-in of their own.
 */
package serialization

import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream as decodeJsonStream
import kotlinx.serialization.json.encodeToStream as encodeJsonStream

/**
 * Decodes one value from the stream; the stream is the caller's to close.
 */
@OptIn(ExperimentalSerializationApi::class)
fun <T>  Json.decodeFromStream(
    deserializer: DeserializationStrategy<T>,
    stream: InputStream
): T = decodeJsonStream(deserializer, stream)

/**
 * Writes the value as JSON to the stream through the given serializer; closing the stream remains
 * the caller's job.
 */
@OptIn(ExperimentalSerializationApi::class)
fun <T> Json.encodeToStream(
    serializer: SerializationStrategy<T>,
    value: T,
    stream: OutputStream
) = encodeJsonStream(serializer, value, stream)
