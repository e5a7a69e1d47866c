package serialization

import java.io.InputStream
import java.io.OutputStream
import kh.b0_2
import kh.l0_2
import kh.m0_2
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * Decodes one value from the stream through a reader wrapped around it; the stream is the caller's
 * to close.
 */
fun <T>  Json.decodeFromStream(
    deserializer: DeserializationStrategy<T>,
    stream: InputStream
): T  {
    val reader = b0_2(stream)
    try {
        return l0_2.a(this,deserializer,reader)
    }finally {
        // Runs in finally so the reader is released even when decoding throws.
        reader.b()
    }
}

fun <T> Json.encodeToStream(
    serializer: SerializationStrategy<T>,
    value: T,
    stream: OutputStream
) {
    val writer = m0_2(stream)
    try {
        l0_2.b(this,writer,serializer,value)
    }finally {
        // Runs in finally so the writer is finished even when encoding throws.
        writer.h()
    }
}
