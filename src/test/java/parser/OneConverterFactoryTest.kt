/*
 * Checks that OneConverterFactory picks a converter by type. PageResponse bodies go through
 * PageResponseParser, other bodies such as the config are decoded as plain JSON, and request
 * bodies are encoded as JSON with an application/json content type. Converters are requested
 * straight from the factory with a minimal Retrofit instance, so no request is ever sent.
 */
package parser

import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import tv.accedo.one.core.model.FavoritesParameters
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.model.config.OneConfigResponse

@RunWith(RobolectricTestRunner::class)
class OneConverterFactoryTest {

    private val factory = OneConverterFactory(PageResponseParser(RuntimeEnvironment.getApplication()))
    /**
     * Retrofit cannot be built without a base URL; none of these tests contacts that address.
     */
    private val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/").addConverterFactory(factory).build()

    @Test
    fun pagesGoThroughThePageParserAndOtherBodiesThroughJson() {
        val page = factory.responseBodyConverter(PageResponse::class.java, emptyArray(), retrofit)
            .convert("""{"templates": {}, "page": {"id": "home"}}""".toResponseBody()) as PageResponse
        val config = factory.responseBodyConverter(OneConfigResponse::class.java, emptyArray(), retrofit)
            .convert("""{"pages": {"HOME": "home"}}""".toResponseBody()) as OneConfigResponse

        assertEquals("home", page.pageComponent.id)
        // The top-level pages object lands in config.config, so the whole body is read as the
        // config that OneConfigResponse wraps.
        assertEquals("home", config.config.pages["HOME"])
    }

    @Test
    fun requestBodiesAreWrittenAsJson() {
        // The factory returns a converter with a wildcard input type, so it is cast before it can
        // take the parameters object.
        @Suppress("UNCHECKED_CAST")
        val converter = factory.requestBodyConverter(FavoritesParameters::class.java, emptyArray(), emptyArray(), retrofit)
            as retrofit2.Converter<Any, okhttp3.RequestBody>

        val body = converter.convert(FavoritesParameters("i1", "item"))!!
        // Writing into a buffer captures the exact bytes that would be sent.
        val text = Buffer().also { body.writeTo(it) }.readUtf8()

        // Only the type and subtype are compared, so any charset parameter does not affect the
        // check.
        assertEquals("application/json", body.contentType()!!.let { "${it.type}/${it.subtype}" })
        // The JSON is compact and lists itemId before itemType, so a change of spacing or field
        // order fails this check.
        assertEquals("""{"itemId":"i1","itemType":"item"}""", text)
    }
}
