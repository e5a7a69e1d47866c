package parser

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlinx.serialization.serializer
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import tv.accedo.one.core.model.components.complex.PageResponse

/**
 * A converter factory for app's repository service to the
 * Retrofit library. It requires a reference to [AppPreferences]
 * which provides the custom page response parser and the JSON
 * instance used for all other responses
 * @property oneParser a reference to custom page response parser
 */
internal class OneConverterFactory(private val oneParser: AppPreferences) : Converter.Factory() {

    /**
     * A request body converter that constructs a [JsonRequestBodyConverter] based on the provided [Type].
     * This converter allows for the serialization of objects to JSON.
     *
     * @param type The type information for the object that needs to be converted to JSON.
     * @param parameterAnnotations Annotations applied to the parameter that needs conversion.
     * @param methodAnnotations Annotations applied to the method that will be called for the conversion.
     * @param retrofit The Retrofit instance, providing additional information about the request.
     * @return A [JsonRequestBodyConverter] for serializing objects to JSON.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // The serializer is looked up from the reflected parameter type, and every request body is
        // sent as JSON.
        val serializer = serializer(type)
        return JsonRequestBodyConverter(serializer)
    }

    /**
     * Matches the exact class only. A subclass or a parameterized type does not match.
     */
    private fun Type.isType(clazz: KClass<*>): Boolean = this == clazz.java

    /**
     * A response body converter.
     *
     * The converter supports:
     * - Custom parsing for [PageResponse] type responses.
     * - JSON parsing for all other types using the parser's JSON instance.
     *
     * @param type The type of the response body to be converted.
     * @param annotations Annotations applied to the response body.
     * @param retrofit The Retrofit instance used to create the converter.
     * @return A converter that converts [ResponseBody] to the specified type.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        return when {
            // Only a response declared exactly as PageResponse goes to the custom page parser.
            type.isType(PageResponse::class) -> {
                responseConverter { oneParser.parsePage(it) }
            }
            else -> {
                // All other types are decoded with the shared JSON instance, using a serializer
                // looked up from the response type.
                responseConverter {
                    oneParser.json.decodeFromString(
                        serializer(type),
                        it
                    )
                }
            }
        }
    }

    // Reads the response body as a string and hands it to the given parser
    private fun <T> responseConverter(parse: (String) -> T): Converter<ResponseBody, T> =
        Converter { responseBody -> parse(responseBody.string()) }
}
