/*
 * Checks ResourceLoader's prefetch cache and Glide's network setup. The first test serves a small
 * body from a local HttpServer on a free port, prefetches it under an id, reads the stored file
 * back and deletes it by the same id. The server is stopped in finally, even when an assertion
 * fails. The second test asks Glide's registry which model loaders handle a URL.
 */
package tv.accedo.one.core.resource

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ResourceLoaderTest {

    @Test
    fun prefetchedResourceIsStoredUnderItsIdAndDeleted() = runBlocking {
        // Port 0 lets the system pick a free port, and the test reads it back from
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/cover.png") { exchange ->
                val body = "cover-bytes".toByteArray()
                // The length sent in the headers equals the body's size in bytes.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // ResourceLoader is set up with the Robolectric application before the prefetch.
            ResourceLoader.loadResources(RuntimeEnvironment.getApplication())
            val file = ResourceLoader.prefetch("item-1", "http://127.0.0.1:${server.address.port}/cover.png")
            // A null file fails the test at the !!; otherwise the stored bytes must match what the
            // server sent.
            assertEquals("cover-bytes", file!!.readText())

            ResourceLoader.deletePrefetchedResource("item-1")
            assertFalse(file.exists())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun glideLoadsUrlsThroughTheAppsOkHttpModule() {
        val loaders = Glide.get(RuntimeEnvironment.getApplication()).registry
            .getModelLoaders(GlideUrl("http://127.0.0.1/image.png"))
        // Finding an OkHttpUrlLoader among them shows that Glide fetches URLs through OkHttp.
        assertTrue(loaders.any { it is OkHttpUrlLoader })
    }
}
