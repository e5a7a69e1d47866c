/*
 * Supplies the app's shared objects as plain factory functions: fixed identifiers, platform
 * detection, HTTP clients, service interfaces created through NetworkContext, a response parser
 * and its converter factory, storage, and optional plugins. Platform selection and id lookup work
 * as a pair: getPlatformName yields a key, and getApplicationId resolves that key in the id map.
 * Several providers take another provider's result as input, such as the parser feeding the
 * converter factory and the AppConfig feeding the logging interceptor. The plugin providers read
 * feature settings from ConfigRepository and return null when no matching feature is enabled.
 */
package app.di

import android.app.Application
import app.api.AuthService
import app.api.AuthStore
import app.api.ConfigService
import app.api.ConfigServiceWithFallback
import app.api.ContentService
import app.api.NetworkContext
import app.api.PageService
import app.api.PlaybackService
import app.api.PurchaseService
import com.farmjournalradio.my.farm.radio.R
import app.injection.AppConstants
import app.debug.DebugFlags
import app.extensions.findEnabledIap
import app.extensions.isTablet as isAndroidTablet
import app.extensions.isTelevision as isAndroidTv
import app.extensions.isDebuggable
import app.extensions.isAmazonTablet as isFireTablet
import app.extensions.isFireTv
import config.AppConfig
import config.ServerConfig
import javax.inject.Provider
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import parser.AppPreferences
import parser.OneConverterFactory
import parser.PageResponseParser
import retrofit2.Converter
import app.player.PluginLoader
import app.repository.ConfigRepository
import app.secure.CacheStore
import app.secure.SecureFileStorage
import time.ServerTime
import tv.accedo.one.app.bootstrap.BootstrapActivity
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import java.util.concurrent.TimeUnit

object AppModule {

    fun getEmptyValue() = ""

    fun getDefaultAppId() = "YOUR_DEFAULT_APP_ID"

    fun getShortAppId() = "YOUR_SHORT_APP_ID"

    /**
     * The keys of this map are the platform names that getPlatformName tests for and that
     * getApplicationId looks up.
     */
    fun getApplicationIds(): Map<String, String> {
        return AppConstants.PLATFORM_APP_IDS
    }

    /**
     * The {{app.orgHash}} and {{app.apiHash}} tokens are returned unfilled, and nothing in this
     * object substitutes them.
     */
    fun getBaseUrlTemplate() = "https://{{app.orgHash}}.customer.core.platform.example/{{app.apiHash}}"

    fun getDefaultLanguage() = "en"

    fun getBootstrapActivityName() = BootstrapActivity::class.java.name

    // Tablet platforms are only chosen when an X-Application-Id is configured for them.
    fun getPlatformName(application: Application, xApplicationIds: Map<String, String>): String = when {
        application.isFireTablet() && "firetablet" in xApplicationIds -> "firetablet"
        application.isAndroidTablet() && "androidtablet" in xApplicationIds -> "androidtablet"
        application.isFireTv() || application.isFireTablet() -> "firetv"
        application.isAndroidTv() -> "androidtv"
        else -> "android"
    }

    fun getApplicationId(xApplicationIds: Map<String, String>, applicationPlatform: String): String {
        // A missing key does not throw. For example, if "androidtv" is absent, a warning is logged
        // and the fixed fallback id is returned.
        return xApplicationIds[applicationPlatform] ?: run {
            Logger.warn("X-Application-Id is not provided for $applicationPlatform! Using the default configured xApplicationId instead.")
            "YOUR_X_APPLICATION_ID"
        }
    }

    fun provideLoggingInterceptor(accedoLogger: AppConfig): HttpLoggingInterceptor =
        HttpLoggingInterceptor(accedoLogger).apply {
            // The flag is read once, when the interceptor is built. BODY logs headers and bodies,
            // while BASIC logs only request and response lines.
            level =
                if (DebugFlags.httpBodyLogs) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC
        }

    fun provideOkHttpClient(
        application: Application, accedoOneInterceptor: ServerConfig, loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder().apply {
            // Application interceptors run in the order they are added. The logging interceptor
            // therefore sees each request before the ServerConfig interceptor handles it, and it
            // is skipped entirely in non-debuggable builds.
            if (application.isDebuggable()) addInterceptor(loggingInterceptor)
            addInterceptor(accedoOneInterceptor)
        }.build()
    }

    fun provideOkHttpClientWithTimeouts(
        application: Application, accedoOneInterceptor: ServerConfig, loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder().apply {
            if (application.isDebuggable()) addInterceptor(loggingInterceptor)
            addInterceptor(accedoOneInterceptor)
            // Both timeouts are 30 seconds here. The client from provideOkHttpClient keeps
            // OkHttp's defaults.
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
        }.build()
    }

    fun provideDefaultService(serviceFactory: NetworkContext): ContentService =
        serviceFactory.create(ContentService::class.java)

    fun provideOneParser(application: Application): AppPreferences = PageResponseParser(application)

    /**
     * This wraps the same parser instance that provideOneParser returns.
     */
    fun provideConfigParserAdapter(oneParser: AppPreferences): Converter.Factory =
        OneConverterFactory(oneParser)

    fun provideStreamingService(serviceFactory: NetworkContext, okHttpClient: OkHttpClient): PurchaseService =
        serviceFactory.createWithClient(PurchaseService::class.java, okHttpClient)

    fun provideUserService(serviceFactory: NetworkContext): PlaybackService =
        serviceFactory.create(PlaybackService::class.java)

    fun provideAnalyticsService(serviceFactory: NetworkContext): AuthStore =
        serviceFactory.create(AuthStore::class.java)

    fun provideApiService(serviceFactory: NetworkContext): AuthService =
        serviceFactory.create(AuthService::class.java)

    fun provideCacheService(serviceFactory: NetworkContext): PageService =
        serviceFactory.create(PageService::class.java)

    fun provideBundledConfigService(
        application: Application, oneParser: AppPreferences, serviceFactory: NetworkContext
    ): ConfigService {
        val service: ConfigService = serviceFactory.create(ConfigService::class.java)
        // When the flag is set, the remote service is wrapped together with the application, the
        // parser and the raw resource. Otherwise the remote service is returned as is.
        return if (AppConstants.USE_BUNDLED_CONFIG) {
            ConfigServiceWithFallback(
                application, oneParser, service, R.raw.bundled_core_config
            )
        } else service
    }

    fun provideLogger(): AppConfig {
        // Each call creates a new instance, which is the value provideLoggingInterceptor receives.
        return AppConfig()
    }

    fun provideStorage(application: Application): CacheStore =
        SecureFileStorage(application)

    fun provideDownloadManager(pluginFactory: PluginLoader, configRepository: ConfigRepository): DownloadManager? {
        // Only the first enabled offline entry is used. An empty list or one with no enabled entry
        // gives null, so no download manager is created.
        val offlineFeatureConfig: OfflineConfig? = configRepository.getS3ConfigOrDefault().features.offline.find { it.enabled }
        if (offlineFeatureConfig != null) {
            return pluginFactory.createDownloadManager(offlineFeatureConfig)
        }
        return null
    }

    // Falls back to the device clock when no server time is known.
    fun provideBaseTime(): Long {
        // Server time is read on each call and nothing is cached here.
        return ServerTime.currentTimeMillis() ?: System.currentTimeMillis()
    }

    fun provideIapPlugin(configRepository: Provider<ConfigRepository>, pluginFactory: PluginLoader): IapPlugin? {
        // The repository is fetched through the Provider only when this runs. With no enabled IAP
        // entry, the result is null and no plugin is created.
        val iapFeatureConfig = configRepository.get().getS3ConfigOrDefault().findEnabledIap()
        return iapFeatureConfig?.let { pluginFactory.createIapPlugin(it) }
    }
}
