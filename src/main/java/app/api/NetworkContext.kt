/*
 * Every service it creates shares one base URL and converter, and each request first goes through
 * ApiConfig.resolve. Because the hash is read per request, a hash set later still applies to
 * services created earlier.
 */
package app.api

import api.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Builds the Retrofit services on the API base URL with the app's converters; calls under the base
 * URL get the service variation of [ApiConfig].
 */
class NetworkContext(
    private val converterFactory: Converter.Factory,
    private val apiConfig: ApiConfig,
    private val client: OkHttpClient,
) {
    fun <T> create(service: Class<T>): T = createWithClient(service, client)

    /**
     * newBuilder keeps the passed client's settings and pool. The rewrite interceptor is added
     * last, so interceptors already on the client see the URL before it is rewritten.
     */
    fun <T> createWithClient(service: Class<T>, client: OkHttpClient): T = Retrofit.Builder()
        .baseUrl(apiConfig.baseUrl)
        .client(client.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(request.newBuilder().url(apiConfig.resolve(request.url.toString())).build())
        }.build())
        .addConverterFactory(converterFactory)
        .build()
        .create(service)
}
