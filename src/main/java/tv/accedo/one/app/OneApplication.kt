/*
 * Sets up the process when it starts. It initializes the SDK and tracker, loads bundled resources
 * and translations, and seeds the ready state from connectivity. It then plants log trees when
 * required and registers three binding elements, "app", "platform" and "deviceInfo", which
 * describe the build and the device. These steps run in onCreate in that order, once per process.
 * The class also gives WorkManager a configuration that builds workers through the injected Hilt
 * worker factory, and its companion holds process-wide state.
 */
package tv.accedo.one.app

import android.os.Build
import android.webkit.WebSettings
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Configuration
import app.injection.AppConstants
import app.injection.InjectingApplication
import tk.ElementFactory
import com.farmjournalradio.my.farm.radio.R
import drm.WidevineUtils
import app.extensions.JsonConverter.objectToMap
import app.extensions.ViewUtils
import app.extensions.buildAnalyticsPayload
import app.extensions.getAndroidId
import app.extensions.getDeviceUuid
import app.extensions.getNetworkType
import app.extensions.isAmazonTablet
import app.extensions.isFireTv
import app.extensions.isTelevision
import logging.ContextLogTree
import logging.DefaultLogTree
import sdk.initialize
import sdkconfig.InitConfig
import timber.log.Timber
import tracking.Tracker
import translate.TranslateFilter
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.resource.ResourceLoader
import app.userdata.UserDataStore
import javax.inject.Inject
import javax.inject.Named

open class OneApplication : InjectingApplication(), Configuration.Provider {

    @Inject
    internal lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        super.onCreate()

        initialize(
            this@OneApplication,
            config = InitConfig(
                timeout = 60
            )
        )
        Tracker.initialize(this@OneApplication)

        ResourceLoader.loadResources(this@OneApplication)
        // The bundled translations answer until the backend's are loaded (offline banner, boot errors).
        TranslateFilter.loadTranslations(this@OneApplication)
        (readyState as MutableLiveData<Boolean>).value = ViewUtils.isOnline(this@OneApplication)

        // Log trees are planted only when logs are enforced; otherwise Timber has no tree and its
        // calls print nothing. The SDK and tracker setup above runs before any tree exists.
        if (AppConstants.LOGS_ENFORCED) {
            Timber.plant(DefaultLogTree())
            Timber.plant(ContextLogTree(this@OneApplication))
            Timber.i("Timber logger is ready.")
        }

        // Each values map becomes an element that bindings can read by name. The version is read
        // from the installed package info and is exposed both as "version" and as
        // "external.version".
        DefaultBindingElement.addElement(
            ElementFactory.create(
                "app",
                mapOf(
                    "id" to xApplicationId,
                    "name" to getString(R.string.app_name),
                    "version" to applicationContext.packageManager.getPackageInfo(
                        applicationContext.packageName,
                        0
                    ).versionName,
                    "external" to mapOf(
                        "version" to applicationContext.packageManager.getPackageInfo(
                            applicationContext.packageName,
                            0
                        ).versionName
                    ),
                    "internalVersion" to "1.89.4",
                    "internal" to mapOf("version" to "1.89.4"),
                    "packageName" to applicationContext.packageName,
                    "debuggable" to false,
                    "orgHash" to "ORG_HASH_PLACEHOLDER",
                    "apiHash" to "API_HASH_PLACEHOLDER"
                )
            )
        )
        // Platform values are read once at startup, so a later change such as a new connection
        // type is not reflected. Resolution is the width by the height in pixels, for example
        // "1920x1080".
        DefaultBindingElement.addElement(
            ElementFactory.create(
                "platform",
                mapOf(
                    "make" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "os" to if (this@OneApplication.isFireTv()) "Fire OS" else "Android",
                    "osVersion" to Build.VERSION.RELEASE,
                    "osVersionNumber" to Build.VERSION.SDK_INT,
                    "uuid" to this@OneApplication.getDeviceUuid(),
                    "deviceId" to this@OneApplication.getAndroidId(),
                    "device" to when {
                        // Fire TV is tested before the generic television check, so a Fire TV that
                        // also counts as a television reports "firetv", not "androidtv". Only
                        // devices that fail all three checks report "android".
                        this@OneApplication.isFireTv() -> "firetv"
                        this@OneApplication.isAmazonTablet() -> "firetablet"
                        this@OneApplication.isTelevision() -> "androidtv"
                        else -> "android"
                    },
                    "type" to when {
                        // Type is decided separately from device, and the television check comes
                        // before the tablet check. A television that also measures as a tablet is
                        // therefore "TV".
                        this@OneApplication.isTelevision() -> "TV"
                        ViewUtils.isTablet(this@OneApplication) -> "Tablet"
                        else -> "Mobile"
                    },
                    "resolution" to with(resources.displayMetrics) { "${widthPixels}x$heightPixels" },
                    "connectionType" to this@OneApplication.getNetworkType(),
                    "userAgent" to WebSettings.getDefaultUserAgent(applicationContext),
                    "widevineSecurityLevel" to WidevineUtils.securityLevel()
                )
            )
        )

        // Converts the analytics payload object to a map, so it is exposed through the same
        // element mechanism as the two elements above.
        DefaultBindingElement.addElement(
            ElementFactory.create(
                "deviceInfo",
                applicationContext.buildAnalyticsPayload().objectToMap()
            )
        )
    }

    /**
     * WorkManager reads this when it initializes on demand. It needs workerFactory to be injected
     * first, because reading the lateinit field earlier throws.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    @Inject
    lateinit var userDataStore: UserDataStore

    @Inject
    @Named("xApplicationId")
    lateinit var xApplicationId: String

    companion object {
        @JvmStatic
        var timestampMillis: Long = 0

        /**
         * Starts as true and is overwritten in onCreate; observers that register later receive the
         * latest value.
         */
        val readyState: LiveData<Boolean> = MutableLiveData(true)
    }
}
