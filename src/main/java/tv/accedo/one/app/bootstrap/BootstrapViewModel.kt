/*
 * Creating the view model starts boot(), which runs as one cancellable job and publishes each
 * outcome on state. Fetch errors stop the boot unless a cached config is fully loaded. Device
 * gates end the boot with an error state. User gates are checked last by checkUserGates. The
 * activity answers a user gate through onLegalAccepted, onConsentConfirmed, onPermissionResult or
 * onPersonalisationDismissed. Each of these records its answer and runs checkUserGates from the
 * top again, so gates already passed fall through. A boot held back by a lost connection restarts
 * from onConnected.
 */
package tv.accedo.one.app.bootstrap

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.debug.DebugFlags
import app.extensions.ViewUtils
import app.extensions.isUpdateRequired
import app.extensions.hasEnabledAccounts
import app.extensions.sendAmazonIntent
import app.player.PluginLoader
import app.repository.AuthRepository
import app.repository.ConfigRepository
import app.repository.EpgRepository
import app.repository.UserRepository
import app.userdata.PreferencesDataStore
import app.userdata.UserDataStore
import com.amazon.device.drm.LicensingService
import com.amazon.device.drm.model.LicenseResponse
import consent.ConsentManager
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.config.AppState
import tv.accedo.one.core.model.config.General
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

/**
 * Drives the launcher: fetches bootstrap, config, translations and menu, then walks the boot
 * gates (rooted device, Appstore licence, forced update, maintenance, plugins and user sync,
 * terms, consent, notification permission, personalisation prompt) and ends in a cold or warm
 * boot. A gate that needs the user holds its state until the activity calls back.
 */
class BootstrapViewModel(
    application: Application,
    val configRepository: ConfigRepository,
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    private val epgRepository: EpgRepository,
    val playerPluginFactory: OneAnalytics,
    private val userDataStore: UserDataStore,
    private val preferences: PreferencesDataStore,
    private val pluginLoader: PluginLoader,
    private val consentManager: ConsentManager,
    private val deeplinkReceiver: String,
) : AndroidViewModel(application) {

    enum class State {
        LOADING,
        CONFIG_FETCH_ERROR,
        GEO_BLOCKED,
        DEVICE_ROOTED_ERROR,
        UPDATE_REQUIRED_ERROR,
        MAINTENANCE_MODE_ERROR,
        APPSTORE_LICENSE_EXPIRED_ERROR,
        APPSTORE_LICENSE_VALIDATION_ERROR,
        TERMS_NOT_ACCEPTED,
        CONSENT_REQUIRED,
        NOTIFICATION_PERMISSION_RECOMMENDED,
        PREFERENCES_PROMPT,
        WARM_BOOT_COMPLETED,
        COLD_BOOT_COMPLETED,
    }

    private val mutableState = MutableLiveData(State.LOADING)
    val state: LiveData<State> = mutableState

    private val mutableConfig = MutableLiveData<S3Config>()
    val config: LiveData<S3Config> = mutableConfig

    /**
     * Updated by the progress poller started inside each boot.
     */
    val progress = MutableLiveData(0)

    /**
     * Set only when a boot stops on a fetch error with no usable config.
     */
    var configError: NetworkResult.Error<*>? = null
        private set

    /**
     * Created once; when it is null, the consent gate never applies.
     */
    val consentPlugin: ConsentManagementPlugin? by lazy { consentManager.createPlugin() }

    private var bootJob: Job? = null
    /**
     * Starts as true, so the first boot doesn't wait for a connection callback.
     */
    private var isConnected = true
    /**
     * Set only by a boot that ended offline with nothing cached; onConnected consumes it.
     */
    private var waitingForConnection = false
    private var legalAccepted = false
    private var consentConfirmed = false

    /** True when the config asks for no terms at start, or the shown version was accepted. */
    val isTermsAccepted: Boolean
        get() {
            val terms = configRepository.getS3ConfigOrDefault().general.legal.termsAndConditions
            // Any one condition is enough: a config whose display locations lack app start passes,
            // whatever the stored version is.
            return legalAccepted ||
                General.Legal.TermsAndConditions.LOCATION_APP_START !in terms.displayLocations ||
                terms.version == preferences.getLegalTermsVersion()
        }

    init {
        boot()
    }

    fun isBootstrapReady(): Boolean =
        state.value == State.COLD_BOOT_COMPLETED || state.value == State.WARM_BOOT_COMPLETED

    fun isUserAuthenticated(): Boolean = userDataStore.authState == AuthState.LOGGED_IN

    fun onConnected() {
        isConnected = true
        // A reconnect restarts the boot only when the last boot stopped for lack of a connection;
        // otherwise it only records the flag.
        if (waitingForConnection) {
            waitingForConnection = false
            boot()
        }
    }

    fun onDisconnected() {
        isConnected = false
    }

    fun onLegalAccepted() {
        legalAccepted = true
        checkUserGates()
    }

    fun onConsentConfirmed() {
        consentConfirmed = true
        checkUserGates()
    }

    fun onPermissionResult(granted: Boolean) {
        Logger.info("Notification permission granted: $granted")
        // The flag is stored whether or not permission was granted, so the notification gate
        // passes from now on.
        preferences.putBoolean(KEY_NOTIFICATION_ASKED, true)
        checkUserGates()
    }

    fun onPersonalisationDismissed() {
        // Only the boot's own prompt continues the boot; the dialog opened from More just closes.
        if (state.value != State.PREFERENCES_PROMPT) return
        // checkUserGates waits for the dismissal to finish; otherwise preferencesPrompt would
        // still be set and the state would return to PREFERENCES_PROMPT.
        viewModelScope.launch {
            userDataStore.dismissPreferencesPrompt()
            checkUserGates()
        }
    }

    private fun boot() {
        // An earlier boot is cancelled so that two boots never write state at the same time.
        bootJob?.cancel()
        bootJob = viewModelScope.launch {
            mutableState.value = State.LOADING
            // A child of the boot job, so it is cancelled with it.
            launch { ProgressPoller(this@BootstrapViewModel)() }
            // The cached config is restored first, so a failed fetch can still boot from it.
            configRepository.getJob()?.join()
            val error = fetchAll()
            // An error alone doesn't stop the boot: with a fully loaded cached config, a failed
            // fetch still boots.
            if (error != null && !configRepository.isFullyLoaded) {
                if (!isConnected) {
                    // Offline with nothing cached: boot again once the connection is back.
                    waitingForConnection = true
                    return@launch
                }
                configError = error
                mutableState.value =
                    if (error.code == NetworkErrorCodes.GEO_BLOCKED) State.GEO_BLOCKED else State.CONFIG_FETCH_ERROR
                return@launch
            }
            val s3Config = configRepository.getS3ConfigOrDefault()
            mutableConfig.value = s3Config
            // The first device gate that fails ends the boot with its state.
            checkDeviceGates(s3Config)?.let {
                mutableState.value = it
                return@launch
            }
            // Plugins are set up and the user synced before the user gates, which read the user's
            // preferencesPrompt.
            PluginSetup(this@BootstrapViewModel)()
            syncUser()
            checkUserGates()
        }
    }

    /** Returns the first error of the four fetches, after running all of them. */
    private suspend fun fetchAll(): NetworkResult.Error<*>? {
        val results = listOf(
            configRepository.refreshBootstrapWithRetry(),
            ConfigFetcher(this)(),
            configRepository.refreshTranslationsWithRetry(),
            MenuFetcher(this)(),
        )
        // Null when all four succeed; the cast can't fail because only an Error passes the filter.
        return results.firstOrNull { it is NetworkResult.Error<*> } as NetworkResult.Error<*>?
    }

    private suspend fun checkDeviceGates(s3Config: S3Config): State? {
        val application = getApplication<Application>()
        // The root check runs only when some protection feature is enabled.
        if (s3Config.features.protection.any { it.enabled } && isDeviceRooted()) {
            return State.DEVICE_ROOTED_ERROR
        }
        if (ViewUtils.isAmazonDevice(application)) {
            // Suspends until the licence listener resumes the continuation with a request status.
            val status = suspendCancellableCoroutine { continuation ->
                LicensingService.verifyLicense(application, LicenseListener(continuation))
            }
            when (status) {
                LicenseResponse.RequestStatus.LICENSED -> Unit
                LicenseResponse.RequestStatus.EXPIRED -> return State.APPSTORE_LICENSE_EXPIRED_ERROR
                else -> return State.APPSTORE_LICENSE_VALIDATION_ERROR
            }
        }
        val forceUpdate = s3Config.features.forceUpdate.firstOrNull { it.enabled }
        // Only the first enabled force-update entry counts, and the debug flag skips it.
        if (forceUpdate != null && !DebugFlags.ignoreForceUpdate && forceUpdate.isUpdateRequired(application)) {
            return State.UPDATE_REQUIRED_ERROR
        }
        if (s3Config.app.status == AppState.Status.MAINTENANCE) {
            return State.MAINTENANCE_MODE_ERROR
        }
        return null
    }

    private suspend fun syncUser() {
        // Any exception here is logged and swallowed, so the boot goes on to the user gates.
        try {
            authRepository.getAccessToken()
            if (isUserAuthenticated()) {
                authRepository.syncUserContent()
            }
            getApplication<Application>().sendAmazonIntent(
                isUserAuthenticated(),
                configRepository.getS3ConfigOrDefault().hasEnabledAccounts(),
                deeplinkReceiver
            )
        } catch (e: Exception) {
            Logger.warn(e, "User sync at boot failed.")
        }
    }

    /** Holds the boot on the first gate that needs the user, or completes it. */
    private fun checkUserGates() {
        val s3Config = configRepository.getS3ConfigOrDefault()
        // The first true branch wins, so the order sets which gate appears first. For example,
        // with terms accepted and consent confirmed, on API 33 with push enabled and no stored
        // flag, the state becomes NOTIFICATION_PERMISSION_RECOMMENDED.
        mutableState.value = when {
            !isTermsAccepted -> State.TERMS_NOT_ACCEPTED
            // Consent is asked only when a plugin exists and its consent state has no type yet.
            !consentConfirmed && consentPlugin != null && consentPlugin?.consentState?.value?.type == null ->
                State.CONSENT_REQUIRED
            // From API 33 on, notification permission is a runtime permission, so older releases
            // skip this gate.
            Build.VERSION.SDK_INT >= 33 && s3Config.features.pushNotification.any { it.enabled } &&
                !preferences.getBoolean(KEY_NOTIFICATION_ASKED, false) -> State.NOTIFICATION_PERMISSION_RECOMMENDED
            userDataStore.user.preferencesPrompt -> State.PREFERENCES_PROMPT
            // Because booted sits in the companion object, it lasts for the whole process rather
            // than for one view model.
            booted -> State.WARM_BOOT_COMPLETED
            else -> State.COLD_BOOT_COMPLETED.also { booted = true }
        }
    }

    private fun isDeviceRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    companion object {
        private const val KEY_NOTIFICATION_ASKED = "notificationPermissionAsked"

        /** Set by the first completed boot of the process; later boots are warm. */
        private var booted = false
    }
}
