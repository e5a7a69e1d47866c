/*
 * Implements ConfigService by passing locales, translations, menu and bootstrap straight to the
 * wrapped ConfigService. getConfig never calls the network and instead decodes a JSON raw resource
 * shipped with the app. Both the resource id and the parser's Json settings are injected, so the
 * config that results depends on both.
 */
package app.api

import android.app.Application
import app.extensions.readRawResourceText
import parser.AppPreferences
import kotlinx.serialization.json.JsonObject
import tv.accedo.one.core.model.config.Bootstrap
import tv.accedo.one.core.model.config.OneConfigResponse
import tv.accedo.one.core.model.config.OneLocales
import tv.accedo.one.core.model.config.OneMenu
import tv.accedo.one.core.model.config.OneTranslations

class ConfigServiceWithFallback(
    private val application: Application,
    private val oneParser: AppPreferences,
    private val configService: ConfigService,
    private val coreJsonResId: Int
) : ConfigService {
    override suspend fun getLocales(): OneLocales {
        return configService.getLocales()
    }

    override suspend fun getTranslations(locale: String): OneTranslations {
        return configService.getTranslations(locale)
    }

    override suspend fun getMenu(formFactors: String): OneMenu {
        return configService.getMenu(formFactors)
    }

    // The config is always parsed from the bundled JSON resource.
    override suspend fun getConfig(formFactors: String): OneConfigResponse {
        // formFactors is ignored, so every form factor gets the same resource content.
        val configJson = application.readRawResourceText(coreJsonResId)
        // Malformed JSON makes decodeFromString throw; nothing here catches it, so the error
        // reaches the caller.
        return oneParser.json.decodeFromString(OneConfigResponse.serializer(), configJson)
    }

    override suspend fun getBootstrap(
        bootstrapUrl: String,
        deviceInfo: JsonObject,
        networkInfo: JsonObject
    ): Bootstrap {
        return configService.getBootstrap(bootstrapUrl, deviceInfo, networkInfo)
    }
}
