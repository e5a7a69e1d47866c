package parser

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

/**
 * Takes object instances and serializes them to JSON and
 * wraps them in a [RequestBody] request body, with a JSON media type
 */
internal class JsonRequestBodyConverter<T>(private val saver: SerializationStrategy<T>) : Converter<T, RequestBody> {

    /**
     * Every request body built here is tagged application/json.
     */
    private val mediaType = "application/json".toMediaType()

    /**
     * A separate JSON instance from the one AppPreferences supplies for responses.
     */
    private val json = Json { ignoreUnknownKeys = true }


    override fun convert(value: T): RequestBody {
        val bytes = json.encodeToString(saver, value)
        return bytes.toRequestBody(mediaType)
    }
}
