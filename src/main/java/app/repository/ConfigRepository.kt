/*
 * Keeps the app's locales, translations, config response, S3 config, bootstrap and menu in memory.
 * At construction it restores each piece from the cache store in a background coroutine, and each
 * refresh method fetches it again from the config service. Every successful load is written back
 * to the cache, kept in a field, and usually published to DefaultBindingElement or
 * TranslationStore for other code to read. The getters return empty defaults until the init job
 * from getJob() has finished, so callers that need cached data should wait on that job first. The
 * retry wrappers run a refresh again only on timeouts and unknown hosts.
 */
package app.repository

import android.app.Application
import android.graphics.Color
import app.api.ConfigService
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import api.ApiConfig
import tk.ElementFactory
import app.extensions.ViewUtils
import app.extensions.buildAnalyticsPayload
import app.extensions.normalizeHexColor
import logging.Logger
import app.secure.CacheStore
import app.translations.TranslationStore
import app.userdata.PreferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.Bootstrap
import tv.accedo.one.core.model.config.NavigationBar
import tv.accedo.one.core.model.config.OneConfig
import tv.accedo.one.core.model.config.OneConfigResponse
import tv.accedo.one.core.model.config.OneLocales
import tv.accedo.one.core.model.config.OneMenu
import tv.accedo.one.core.model.config.OneTranslations
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.config.Theme
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

open class ConfigRepository(

    private val application: Application,
    private val responseHandler: NetworkResponseHandler,
    private val configService: ConfigService,
    private val persistentStorage: CacheStore,
    private val preferencesDataStore: PreferencesDataStore,
    private val serviceVariationFactory: ApiConfig,
    private val defaultLocale: String
) {
    /**
     * Starts as defaultLocale and changes only in addLocales. It also names the translation cache
     * key and the locale requested from the service, so locales must be resolved before
     * translations are loaded.
     */
    var currentLocale: String = defaultLocale
        private set

    private var job: Job? = null

    private var locales: OneLocales? = null

    private var config: OneConfig? = null

    private var menu: tv.accedo.one.core.model.config.OneMenu? = null

    private var s3Config: S3Config? = null

    private var bootstrap: Bootstrap? = null

    private var translations: OneTranslations? = null

    /**
     * The order matters: locales are restored first because addLocales sets currentLocale, which
     * builds the translation cache key read next. A failed or empty cache read leaves that piece
     * null.
     */
    init {
        // Runs apart from the caller, so the fields below stay null until it assigns them;
        // getJob() exposes the handle for waiting.
        job = GlobalScope.launch {
            locales = try {
                persistentStorage.get(KEY_LOCALES, OneLocales::class)
            } catch (e: Exception) {
                null
            }
            if (locales != null) {
                addLocales(locales!!)
            }


            translations = try {
                persistentStorage.get(KEY_TRANSLATION + currentLocale, OneTranslations::class)
            } catch (e: Exception) {
                null
            }
            if (translations != null) {
                addTranslations(translations!!)
            }
            val configResponse = try {
                persistentStorage.get(
                    KEY_CONFIG_RESPONSE,
                    OneConfigResponse::class
                )
            } catch (e: Exception) {
                null
            }

            // Applies every part of a cached response to the bindings and keeps only the inner
            // config; with no cached response, config stays null.
            config = configResponse?.let { config ->
                addFeatureConfig(config.featureConfig)
                addTheme(config.config.theme)
                addMenus(config.config.menus)
                addNavigationBar(config.config.navigationBar)
                config.config
            }

            // Comes only from the cached config, so it is null whenever config is.
            s3Config = config?.runtime?.s3Config
                ?.also { s3Config -> addS3Config(s3Config) }


            val cachedBootstrap = try {
                persistentStorage.get(KEY_BOOTSTRAP, Bootstrap::class)
            } catch (e: Exception) {
                null
            }
            bootstrap = cachedBootstrap
                ?.also { bootstrap -> addServiceVariation(bootstrap) }

            // The restored menu is only stored; unlike config pieces, it is not published as a
            // binding element.
            menu = try {
                persistentStorage.get(KEY_MENU, tv.accedo.one.core.model.config.OneMenu::class)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * A forced service variation always wins; the received bootstrap is used only when none is
     * forced.
     */
    private fun addServiceVariation(bootstrap: Bootstrap) {
        Logger.info("Service variation received during bootstrap: $bootstrap")

        if (serviceVariationFactory.isForced()) {
            Logger.info("Setup forced service variation.")
            serviceVariationFactory.forceSetup()
        } else {
            Logger.info("Setup received service variation.")
            serviceVariationFactory.setup(bootstrap)
        }
    }

    private fun addFeatureConfig(featureConfig: Map<String, Any>) {
        DefaultBindingElement.addElement(ElementFactory.create("featureConfig", featureConfig))
    }

    /**
     * Example: available en_US and de_DE with saved "fr" and device "de_AT" resolves to de_DE;
     * "fr" does not match it, so de_DE is saved as the new language.
     */
    private fun addLocales(locales: OneLocales) {
        val savedLanguage = preferencesDataStore.getSavedLanguage()
        val deviceLocale = Locale.getDefault().toString()
        // resolve locale from api response or system default
        val currentLocale = resolveLocaleCode(
            locales.locales,
            preferencesDataStore.getSavedLanguage(),
            deviceLocale
        )
        // if not match with user existing saved config, they need to overwrite with the new value
        if (!localesMatch(savedLanguage, currentLocale)) {
            preferencesDataStore.saveLanguage(currentLocale)
        }
        this.currentLocale = currentLocale
    }

    private fun addMenus(menus: tv.accedo.one.core.model.config.OneMenus) {
        DefaultBindingElement.addElement(ElementFactory.create("menus", menus))
    }

    private fun addNavigationBar(navigationBar: NavigationBar) {
        DefaultBindingElement.addElement(
            ElementFactory.create(
                "navigationBar",
                navigationBar
            )
        )
    }

    private fun addS3Config(s3Config: S3Config) {
        DefaultBindingElement.addElement(
            ElementFactory.create(
                "app", mapOf(
                    "parentalGuidanceSystem" to s3Config.general.parentalGuidanceSystem
                )
            )
        )
    }

    /**
     * Colors are converted to ARGB ints after normalizeHexColor; any entry that fails to parse is
     * logged and dropped, so colorMap can hold fewer keys than theme.color. The raw theme is
     * published unchanged beside it.
     */
    private fun addTheme(theme: Theme) {
        val colorMap = theme.color.mapNotNull { entry ->
            try {
                entry.key to Color.parseColor(entry.value.normalizeHexColor())
            } catch (ex: Exception) {
                Logger.warn("Unparsable color '${entry.value}' found for key '${entry.key}'")
                null
            }
        }.toMap()
        DefaultBindingElement.addElement(ElementFactory.create("theme", theme))
        DefaultBindingElement.addElement(ElementFactory.create("colorMap", colorMap))
    }

    /**
     * Clears the current locale's namespaces first, so no namespace from an older load survives. A
     * namespace that throws is logged and skipped while the rest are still added.
     */
    private fun addTranslations(translations: tv.accedo.one.core.model.config.OneTranslations) {
        TranslationStore.clear(currentLocale)
        translations.jsonByNamespace.forEach { entry ->
            try {
                TranslationStore.addNamespace(
                    currentLocale,
                    entry.key,
                    entry.value
                )
            } catch (e: Exception) {
                Logger.error(e,
                    "ConfigRepository.initTranslations() has failed to load namespace '$entry' for locale '$currentLocale'."
                )
            }
        }

        DefaultBindingElement.addElement(translations)
    }

    /**
     * These getters never return null; with nothing loaded, they return freshly built empty model
     * objects.
     */
    open fun getLocalesOrDefault() = locales ?: OneLocales()

    open fun getConfigOrDefault() = config ?: OneConfig()

    fun getJob() = job

    open fun getMenuOrDefault() = menu ?: tv.accedo.one.core.model.config.OneMenu()

    open fun getS3ConfigOrDefault() = s3Config ?: S3Config()

    /**
     * True only once all six pieces are present. Bootstrap is set only from the cache or
     * refreshBootstrapWithRetry, so config refreshes alone never make this true.
     */
    open val isFullyLoaded: Boolean
        get() = s3Config != null
                && config != null
                && translations != null
                && menu != null
                && locales != null
                && bootstrap != null

    // Retries only on timeouts and unknown hosts; any other failure is mapped by the response handler.
    open suspend fun <T> loadWithRetry(
        worker: suspend () -> NetworkResult<T>,
        retryAttempt: Int = 3,
        waitingMillisBeforeRetry: Long = 1000L
    ): NetworkResult<T> {
        // The refresh* workers catch Exception themselves and return a NetworkResult, so a timeout
        // or unknown host behind an error result is thrown again here for retryWhen to see.
        return flow {
            // A non-retryable exception thrown here also reaches retryWhen and is mapped to an
            // error result there.
            val result = worker()
            (result as? NetworkResult.Error)?.reason
                ?.takeIf { it is SocketTimeoutException || it is UnknownHostException }
                ?.let { throw it }
            emit(result)
        }
            .retryWhen { originalError, attempt ->
                val castedError = originalError as? Exception ?: Exception(originalError)
                // attempt counts from 0, so with retryAttempt 3 the worker runs at most four times
                // with 1000 ms before each retry; a fourth timeout goes to the else branch.
                if ((originalError is SocketTimeoutException || originalError is UnknownHostException) && attempt < retryAttempt) {
                    Logger.info("Loading data has failed on attempt #$attempt due to ${castedError.localizedMessage}, waiting and retry.")
                    delay(waitingMillisBeforeRetry)
                    true
                } else {
                    // Emitting the mapped error ends the flow with a value, so first() returns an
                    // error result rather than throwing.
                    emit(responseHandler.handleException(castedError))
                    false
                }
            }
            .first()
    }

    /**
     * Returns Any because the value is either the NetworkResult from loadWithRetry or the value of
     * the warning call in the catch. This worker does not catch errors itself, so a timeout from
     * getBootstrap reaches retryWhen directly.
     */
    open suspend fun refreshBootstrapWithRetry(): Any {
        return try {
            loadWithRetry({
                // The bootstrap is cached before the field and service variation are updated, so a
                // failed cache write leaves the in-memory state unchanged.
                withContext(Dispatchers.IO) { configService.getBootstrap(serviceVariationFactory.getServiceVariation(), application.buildAnalyticsPayload(), ViewUtils.getAppInfo(application)) }.also { bootstrap ->
                    persistentStorage.put(KEY_BOOTSTRAP, bootstrap, Bootstrap::class)
                    this.bootstrap = bootstrap
                    addServiceVariation(bootstrap)
                }
                // The success value carries no data; it only signals that the bootstrap was stored
                // and applied.
                NetworkResult.Success(true)
            })
        } catch (e: Exception) {
            Logger.warn("RefreshBootstrap request was not successful.")
        }
    }

    /**
     * Any exception, from the request or the cache write, becomes an error result from the
     * response handler. Failures after the cache write can leave the cache newer than the
     * in-memory state.
     */
    open suspend fun refreshConfig(): NetworkResult<OneConfig> {
        return try {
            withContext(Dispatchers.IO) { configService.getConfig(ViewUtils.getAppId(application)) }.let { response ->
                persistentStorage.put(KEY_CONFIG_RESPONSE, response, OneConfigResponse::class)
                config = response.config

                addFeatureConfig(response.featureConfig)
                addTheme(response.config.theme)
                addMenus(response.config.menus)
                addNavigationBar(response.config.navigationBar)

                // Set here as well as in init, so a successful config refresh always fills
                // s3Config.
                s3Config = response.config.runtime.s3Config
                addS3Config(response.config.runtime.s3Config)

                responseHandler.success(response.config)
            }
        } catch (originalError: Exception) {
            responseHandler.handleException(originalError)
        }
    }

    /**
     * The retry happens only when the error result's reason is a timeout or unknown host, because
     * of the rethrow in loadWithRetry.
     */
    open suspend fun refreshConfigWithRetry(): NetworkResult<OneConfig> = loadWithRetry({ refreshConfig() })

    /**
     * Stores the menu in the cache and field only; no binding element is published for it.
     */
    open suspend fun refreshMenu(): NetworkResult<OneMenu> = try {
        withContext(Dispatchers.IO) { configService.getMenu(ViewUtils.getAppId(application)) }.let { response ->
            persistentStorage.put(KEY_MENU, response, OneMenu::class)
            menu = response
            responseHandler.success(response)
        }
    } catch (originalError: Exception) {
        responseHandler.handleException(originalError)
    }

    open suspend fun refreshMenuWithRetry(): NetworkResult<OneMenu> = loadWithRetry({ refreshMenu() })

    /**
     * Locales are fetched and applied first because currentLocale decides which translations to
     * request. If the translations call fails, the new locales and currentLocale are already
     * stored.
     */
    open suspend fun refreshTranslations(): NetworkResult<Triple<String, OneLocales, OneTranslations>> = try {
        // refresh supported locales
        withContext(Dispatchers.IO) { configService.getLocales() }.let { response ->
            persistentStorage.put(KEY_LOCALES, response, OneLocales::class)
            locales = response
            addLocales(response)

            // load translations based on available supported locale(s)
            withContext(Dispatchers.IO) { configService.getTranslations(currentLocale) }.let { translationsResponse ->
                persistentStorage.put(KEY_TRANSLATION + currentLocale, translationsResponse, OneTranslations::class)
                translations = translationsResponse
                addTranslations(translationsResponse)

                // finished successfully
                responseHandler.success(Triple(currentLocale, response, translationsResponse))
            }
        }
    } catch (originalError: Exception) {
        responseHandler.handleException(originalError)
    }

    open suspend fun refreshTranslationsWithRetry(): NetworkResult<Triple<String, OneLocales, OneTranslations>> =
        loadWithRetry({ refreshTranslations() })

    companion object {

        private const val KEY_LOCALES = "KEY_LOCALES"
        // Used as a prefix with the locale appended, so each locale has its own cache entry, such
        // as KEY_TRANSLATIONen_US.
        private const val KEY_TRANSLATION = "KEY_TRANSLATION"
        private const val KEY_CONFIG_RESPONSE = "KEY_CONFIG_RESPONSE"
        private const val KEY_BOOTSTRAP = "KEY_BOOTSTRAP"
        private const val KEY_MENU = "KEY_MENU"

        // Prefers the saved language, then the device locale, then the fallback locale.
        fun resolveLocaleCode(
            availableLocales: List<OneLocales.OneLocale>?,
            userSavedLanguage: String,
            deviceLocale: String
        ): String {
            // With no locale list there is nothing to match against, so no code is chosen.
            if (availableLocales == null) {
                return ""
            }
            // Only the first locale flagged as fallback is used.
            val fallbackCode = availableLocales.firstOrNull { it.fallback }?.code
            // Example: locales en_US (fallback) and de_DE, saved "fr", device "ja_JP": neither
            // matches, so en_US is returned. With saved blank and device "de_AT", the device step
            // picks de_DE.
            val matchingLocale = availableLocales.firstOrNull {
                userSavedLanguage.isNotBlank() && localesMatch(it.code, userSavedLanguage)
            } ?: availableLocales.firstOrNull { localesMatch(it.code, deviceLocale) }
            return matchingLocale?.code ?: fallbackCode ?: ""
        }

        // Locales match when equal or when their language parts (before "_" or "-") are equal.
        fun localesMatch(source: String, test: String): Boolean {
            // Only the part before the first "_" or "-" is compared, so "en_GB" matches "en-US"
            // and "en" matches "en_AU", but region differences are ignored.
            return source == test ||
                    source.split("_", "-").first() == test.split("_", "-").first()
        }
    }
}
