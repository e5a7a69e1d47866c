/*
 * Runs on every request through the OkHttp chain. It rebuilds the request with the extra headers,
 * sends it, and passes the response's parsed Date on to ServerTime.update in epoch milliseconds; a
 * missing or unparsable Date is skipped.
 */
package config

import android.content.Context
import app.repository.ConfigRepository
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import okhttp3.Interceptor
import okhttp3.Response
import time.ServerTime

/**
 * Adds the app's X-Application-Id and the current locale to every request, and records the
 * server's clock from each response's Date header.
 */
class ServerConfig(
    context: Context,
    preferencesDataStore: PreferencesDataStore,
    private val configRepository: Provider<ConfigRepository>,
    platform: String,
    private val xApplicationId: String,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().header("X-Application-Id", xApplicationId)
        // The repository is fetched from its Provider on each request, and a blank locale leaves
        // any existing Accept-Language header untouched.
        configRepository.get().currentLocale.takeIf { it.isNotBlank() }?.let {
            request.header("Accept-Language", it)
        }
        return chain.proceed(request.build()).also { response ->
            response.headers.getDate("Date")?.let { ServerTime.update(it.time) }
        }
    }
}
