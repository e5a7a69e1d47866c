/*
 * Routes every line the OkHttp logging interceptor emits to Logger.debug, unchanged.
 */
package config

import logging.Logger
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Sink of the HTTP logging interceptor: hands each line to the app's Logger.
 */
class AppConfig : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Logger.debug(message)
    }
}
