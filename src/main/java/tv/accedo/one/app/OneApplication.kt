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
import extensions.getConnectionType
import extensions.getDeviceId
import extensions.getDeviceInfo
import extensions.getUuid
import extensions.isAndroidTv
import extensions.isFireTablet
import extensions.isFireTv
import extensions.isReady
import extensions.isTablet
import extensions.objectToMap
import logging.ContextLogTree
import logging.DefaultLogTree
import sdk.initialize
import sdkconfig.InitConfig
import timber.log.Timber
import tracking.Tracker
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.resource.ResourceLoader
import app.userdata.UserDataStore
import javax.inject.Inject
import javax.inject.Named

class OneApplication : InjectingApplication(), Configuration.Provider {

    @Inject
    internal lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        super.onCreate()

        // The SDK and tracker are set up first so later steps in this method can rely on them.
        initialize(
            this@OneApplication,
            config = InitConfig(
                timeout = 60
            )
        )
        Tracker.initialize(this@OneApplication)

        ResourceLoader.loadResources(this@OneApplication)
        (readyState as MutableLiveData<Boolean>).value = isReady(this@OneApplication)

        // Log trees are planted only when logs are enforced, so Timber output before this point
        // and in other builds is dropped.
        if (AppConstants.LOGS_ENFORCED) {
            Timber.plant(DefaultLogTree())
            Timber.plant(ContextLogTree(this@OneApplication))
            Timber.a("Timber logger is ready.")
        }

        // The "id" value reads an injected field, so this must run after super.onCreate has done
        // injection.
        DefaultBindingElement.bindingContext.addElement(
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
        DefaultBindingElement.bindingContext.addElement(
            ElementFactory.create(
                "platform",
                mapOf(
                    "make" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "os" to if (isFireTv(this@OneApplication)) "Fire OS" else "Android",
                    "osVersion" to Build.VERSION.RELEASE,
                    "osVersionNumber" to Build.VERSION.SDK_INT,
                    "uuid" to getUuid(this@OneApplication),
                    "deviceId" to getDeviceId(this@OneApplication),
                    "device" to when {
                        // Order matters: Fire TV is checked before Android TV, so a device
                        // matching both reports "firetv".
                        isFireTv(this@OneApplication) -> "firetv"
                        isFireTablet(this@OneApplication) -> "firetablet"
                        isAndroidTv(this@OneApplication) -> "androidtv"
                        else -> "android"
                    },
                    "type" to when {
                        // Only Android TV yields "TV", so a Fire TV reports "Tablet" or "Mobile"
                        // here unless it also passes isAndroidTv.
                        isAndroidTv(this@OneApplication) -> "TV"
                        isTablet(this@OneApplication) -> "Tablet"
                        else -> "Mobile"
                    },
                    "resolution" to with(resources.displayMetrics) { "${widthPixels}x$heightPixels" },
                    "connectionType" to getConnectionType(this@OneApplication),
                    "userAgent" to WebSettings.getDefaultUserAgent(applicationContext),
                    "widevineSecurityLevel" to WidevineUtils.securityLevel()
                )
            )
        )

        DefaultBindingElement.bindingContext.addElement(
            ElementFactory.create(
                "deviceInfo",
                getDeviceInfo(applicationContext).objectToMap()
            )
        )
    }

    /**
     * Lets WorkManager build workers through the injected Hilt factory.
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
         * Starts true, so observers read ready until onCreate sets the real value.
         */
        val readyState: LiveData<Boolean> = MutableLiveData(true)
    }
}
