/*
 * Checks that services created by NetworkContext reach a local stub backend. The bootstrap call
 * comes first, and a content call follows after ApiConfig has been set up from the bootstrap
 * response. A network interceptor records each request path in order, so the final assertion also
 * proves that no other request was made.
 */
package app.api

import api.ApiConfig
import backend.BackendServer
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import parser.OneConverterFactory
import parser.PageResponseParser

@RunWith(RobolectricTestRunner::class)
class NetworkContextTest {

    @Test
    fun servicesReachTheConfiguredServerUnderTheBootstrapServiceVariation() = runBlocking {
        // Port 0 lets the server take any free port, which baseUrl() then reports.
        val server = BackendServer.start(Path.of("stubs/backend/data"), 0)
        try {
            // Set before ApiConfig and the services are created; the recorded paths show that both
            // calls reach the stub server.
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
            val app = RuntimeEnvironment.getApplication()
            val urls = mutableListOf<String>()
            val client = OkHttpClient.Builder()
                .addNetworkInterceptor { chain -> chain.proceed(chain.request().also { urls += it.url.encodedPath }) }
                .build()
            val apiConfig = ApiConfig(app, "", "", "", "https://{{app.orgHash}}.customer.core.platform.example/")
            val network = NetworkContext(OneConverterFactory(PageResponseParser(app)), apiConfig, client)

            val bootstrap = network.create(ConfigService::class.java)
                .getBootstrap(apiConfig.getServiceVariation(), JsonObject(emptyMap()), JsonObject(emptyMap()))
            // Must come before the content service is used, since that request depends on the
            // configuration taken from the bootstrap.
            apiConfig.setup(bootstrap)
            val featured = network.create(ContentService::class.java).getCollection("c-featured")

            assertEquals("c-featured", featured.collection.id)
            assertEquals(listOf("/bootstrap", "/v1/catalog/collection/c-featured"), urls)
        } finally {
            server.stop()
        }
    }
}
