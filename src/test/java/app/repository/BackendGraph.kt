/*
 * Builds the network repositories over a real HTTP client aimed at a local backend loaded from the
 * stub data directory. Properties initialize in declaration order: the server starts and publishes
 * its base URL, the app is marked online, and then the network context and the config repository
 * are built. The other repositories are lazy and are built on first use. Cross references go
 * through Provider lambdas, which read a property only when called, so objects can refer to ones
 * declared later or to each other.
 */
package app.repository

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import api.ApiConfig
import app.api.AuthService
import app.api.AuthStore
import app.api.ConfigService
import app.api.ContentService
import app.api.NetworkContext
import app.api.NetworkResponseHandler
import app.api.PageService
import app.api.PlaybackService
import app.api.PurchaseService
import app.secure.SecureFileStorage
import app.userdata.BillingDataStore
import app.userdata.PreferencesDataStore
import app.userdata.UserDataStore
import backend.BackendServer
import config.ServerConfig
import java.nio.file.Path
import javax.inject.Provider
import okhttp3.OkHttpClient
import parser.OneConverterFactory
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import parser.PageResponseParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The network layer joined as the app's component joins it, pointed at a started stand-in backend
 * through the base-URL setting.
 */
class BackendGraph(private val iapPlugin: () -> IapPlugin? = { null }) {
    // Declared first so the base-URL property is set before any later initializer builds the
    // config or the network context.
    val server: BackendServer = BackendServer.start(Path.of("stubs/backend/data"), 0)
        .also { System.setProperty(ApiConfig.BASE_URL_PROPERTY, it.baseUrl()) }
    val app: Application = RuntimeEnvironment.getApplication().also { app ->
        // An online device with an id, as the app finds on a phone.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        setOnline(app, true)
    }
    private val parser = PageResponseParser(app)
    private val preferences = PreferencesDataStore(app)
    val userDataStore = UserDataStore(app)
    private val apiConfig = ApiConfig(app, "", "", "", "https://{{app.orgHash}}.customer.core.platform.example/{{app.apiHash}}")
    private val network = NetworkContext(
        OneConverterFactory(parser),
        apiConfig,
        OkHttpClient.Builder()
            .addInterceptor(ServerConfig(app, preferences, Provider { configRepository }, "android", "test-app"))
            .build(),
    )
    // Each call makes a new handler, so every repository gets its own instance. Its Providers
    // reach the user and auth repositories only when read.
    private fun handler() = NetworkResponseHandler(app, Provider { userRepository }, Provider { authRepository })

    val configService: ConfigService = network.create(ConfigService::class.java)
    // The service parameter lets a test wrap the config service, as the retry test does. Each call
    // builds a separate repository over the same app and preferences.
    fun newConfigRepository(service: ConfigService = configService) = ConfigRepository(
        app, handler(), service, SecureFileStorage(app), preferences, apiConfig, "en",
    )
    val configRepository: ConfigRepository = newConfigRepository()
    val authService: AuthService = network.create(AuthService::class.java)
    // authRepository takes userRepository and billingRepository only as Providers, while those two
    // take it directly, so the first lazy access to any of them doesn't loop.
    val authRepository: AuthRepository by lazy {
        AuthRepository(
            app, handler(), Provider { System.currentTimeMillis() }, "", authService,
            configRepository, userDataStore, Provider { userRepository }, BillingDataStore(app),
            Provider { billingRepository }, Provider { null }, parser,
        )
    }
    val userRepository: UserRepository by lazy {
        // Provider { iapPlugin() } calls the constructor lambda on every get, so with the default
        // lambda it returns null.
        UserRepository(app, network.create(AuthStore::class.java), userDataStore, authRepository, handler(), Provider { iapPlugin() })
    }
    val billingRepository: BillingRepository by lazy {
        BillingRepository(
            app, network.create(PurchaseService::class.java), Provider { iapPlugin() }, BillingDataStore(app),
            authRepository, userRepository, userDataStore, handler(),
        )
    }
    val playbackRepository by lazy { PlaybackRepository(handler(), network.create(PlaybackService::class.java), authRepository) }
    val contentRepository by lazy { ContentRepository(network.create(ContentService::class.java), authRepository, handler()) }
    val epgRepository by lazy { EpgRepository(network.create(ContentService::class.java), handler(), Provider { System.currentTimeMillis() }) }
    val dynamicUiRepository by lazy { DynamicUiRepository(app, handler(), network.create(PageService::class.java)) }

    fun stop() = server.stop()

    fun setOnline(app: Application, online: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Going offline leaves the capabilities without INTERNET rather than removing the active
        // network.
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}
