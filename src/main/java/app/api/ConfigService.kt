/*
 * Declares the configuration endpoints: the locale list, translations per locale, menu and app
 * config filtered by a form-factor query, and a bootstrap document. Each call suspends and decodes
 * into its model type.
 */
package app.api

import kotlinx.serialization.json.JsonObject
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import tv.accedo.one.core.model.config.Bootstrap
import tv.accedo.one.core.model.config.OneConfigResponse
import tv.accedo.one.core.model.config.OneLocales
import tv.accedo.one.core.model.config.OneMenu
import tv.accedo.one.core.model.config.OneTranslations

interface ConfigService {
    // Locales
    @GET("i18n/locales")
    suspend fun getLocales(): OneLocales

    // Translations
    @GET("i18n/translations/{locale}")
    suspend fun getTranslations(@Path("locale") locale: String): OneTranslations

    // Menu
    @GET("menu")
    suspend fun getMenu(@Query("form-factor") formFactors: String): OneMenu

    // App Config
    @GET("config")
    suspend fun getConfig(@Query("form-factor") formFactors: String): OneConfigResponse

    /**
     * Bootstrap comes from a caller-given URL, and the device and network details travel as two
     * custom headers rather than as a body.
     */
    @GET
    suspend fun getBootstrap(
        @Url bootstrapUrl: String,
        @Header("X-One-Device-Info") deviceInfo: JsonObject,
        @Header("X-One-Network-Info") networkInfo: JsonObject
    ): Bootstrap
}
