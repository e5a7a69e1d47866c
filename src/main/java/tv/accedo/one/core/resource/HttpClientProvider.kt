/*
 * Builds a new OkHttp client on each call, with a disk cache under the app cache directory and
 * basic request logging only in debuggable builds.
 */
package tv.accedo.one.core.resource

import app.extensions.isDebuggable
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File

/**
 * Creates the HTTP client used to fetch resources
 */
internal object HttpClientProvider : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            // The size limit is in bytes, and this directory is separate from the one the Glide
            // module uses.
            val cacheObject = Cache((application.cacheDir.toString() + "/OkHttpResources").let(::File),
                262144000L
            )
            cache(cacheObject)

            // Setup logging
            if (application.isDebuggable()) {
                addInterceptor(
                    HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BASIC)
                )
            }
        }.build()
    }
}
