/*
 * Provides device, network, resource and colour helpers as extension functions on Context, View,
 * AndroidViewModel and Activity, and the ViewUtils object forwards to them in a static-call form.
 * Device classification starts from a few checks (isTelevision, isTablet, isFireTv), and
 * composites such as isAmazonDevice, getDeviceType, getDeviceBrand and getIapProvider are built
 * from them. Pixel conversion reads isTelevision on every call. Colour lookups all go through
 * getThemeColor, which checks the binding colour map before the resource value. No state is kept
 * between calls; each call reads system services, resources or Build fields again.
 */
package app.extensions

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.RawRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import config.BoolResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import logging.Logger
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import app.extensions.BindingLookups.getColorMap
import tv.accedo.one.core.databinding.DefaultBindingElement
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
 */
internal fun Context.isDebuggable() = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

/**
 * From API 23 only the active default network is checked. Before that, the result is true if any
 * network has the internet capability.
 */
internal fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (SDK_INT >= Build.VERSION_CODES.M) {
        // There is no active network, for example in airplane mode, so the result is false.
        val networkCapabilities = connectivityManager.activeNetwork ?: return false
        val activeNetwork = connectivityManager.getNetworkCapabilities(networkCapabilities) ?: return false
        return activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    } else {
        return connectivityManager.allNetworks.any {
            val network =
                connectivityManager.getNetworkCapabilities(it)
            network?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
    }
}

/**
 * A null receiver gives false, because both checks treat null as false.
 */
internal fun Context?.isAmazonDevice(): Boolean {
    return isFireTv() || isAmazonTablet()
}

internal fun Context?.isNonAmazonTablet(): Boolean {
    return isTablet() && !isAmazonTablet()
}

internal fun Context?.isNonFireTelevision(): Boolean {
    return isTelevision() && !isFireTv()
}

/**
 * Legacy means API 22 or lower.
 */
internal fun Context?.isFireTvLegacy(): Boolean {
    return isFireTv() && SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
}

/**
 * Comparing the uppercased manufacturer makes the match case-insensitive, so any casing of the
 * name passes.
 */
internal fun Context?.isAmazonTablet() =
    isTablet() && Build.MANUFACTURER.uppercase() == "AMAZON"

/**
 * Reads a system feature flag; a null context or package manager gives false.
 */
internal fun Context?.isFireTv() =
    this?.packageManager?.hasSystemFeature("amazon.hardware.fire_tv") ?: false

/**
 * The value comes from a bool resource, so it follows whichever resource variant the current
 * configuration selects.
 */
internal fun Context?.isTablet(): Boolean {
    return this?.resources?.getBoolean(BoolResources.isTablet) ?: false
}

/**
 * A null context gives a null manager, and a null mode type never equals TELEVISION, so the result
 * is false.
 */
internal fun Context?.isTelevision(): Boolean {
    val mgr = this?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    return mgr?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
}

/**
 * Both conditions must hold: accessibility is enabled and at least one spoken-feedback service is
 * running. Services with only other feedback types give false.
 */
internal fun Context?.isAccessibilityEnabled(): Boolean {
    val mgr = this?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    return mgr?.let { it.isEnabled && it.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isNotEmpty() } ?: false
}

/**
 * `use` closes the reader and the underlying stream even if reading throws. The whole resource is
 * read into memory using Kotlin's default UTF-8 charset.
 */
internal fun Context.readRawResourceText(@RawRes rawResourceId: Int): String {
    return resources.openRawResource(rawResourceId).bufferedReader().use { it.readText() }
}

/**
 * Tries the intents in order and stops at the first one that starts. Each
 * ActivityNotFoundException is logged and skipped, and other exceptions propagate. An empty array,
 * or no match at all, ends in the throw below.
 */
fun Context.startAnyActivity(intents: Array<Intent>) {
    for (intent in intents) {
        try {
            startActivity(intent)
            return
        } catch (e: ActivityNotFoundException) {
            Logger.logException(e)
        }
    }
    throw ActivityNotFoundException("No Activity found to handle any of given intents.")
}

/** Opens [uri] in the app that views it, e.g. the store page of this app. */
fun Context.openUri(uri: Uri) = startAnyActivity(arrayOf(Intent(Intent.ACTION_VIEW, uri)))

/**
 * True when at least one browsable http handler also exposes a custom tabs service. Because of the
 * break, the list never holds more than one package.
 */
fun Context.canOpenBrowser(): Boolean {
    val servicePackages: MutableList<String> = ArrayList()
    // Builds a scheme-only "http:" URI, so it matches any activity that filters on the http
    // scheme.
    val uri: Uri = Uri.fromParts("http", "", null)

    val activityIntent = Intent()
        .setAction(Intent.ACTION_VIEW)
        .addCategory(Intent.CATEGORY_BROWSABLE)
        .setData(uri)

    val defaultViewHandlerInfo = packageManager.queryIntentActivities(activityIntent, 0)

    for (defaultViewHandlerInfoItem in defaultViewHandlerInfo) {
        val serviceIntent = Intent().apply {
            action = "android.support.customtabs.action.CustomTabsService"
            `package` = defaultViewHandlerInfoItem.activityInfo.packageName
        }
        if (packageManager.resolveService(serviceIntent, 0) != null) {
            servicePackages.add(defaultViewHandlerInfoItem.activityInfo.packageName)
            break
        }
    }

    return servicePackages.isNotEmpty()
}

/**
 * Any Exception is swallowed, including the one thrown for a receiver that was never registered.
 * Only the receiver's class name is logged.
 */
fun Context.unregisterReceiverSafely(receiver: BroadcastReceiver) {
    try {
        unregisterReceiver(receiver)
    } catch (e: Exception) {
        Logger.logWarning("Ignoring exception when unregistering receiver: ${receiver::class.java.simpleName}")
    }
}

/**
 * Produces, for example, {"type": "WIFI"}, using the labels from getNetworkType.
 */
fun Context.buildConnectionTypePayload(): JsonObject = buildJsonObject {
    put("type", getNetworkType())
}

/**
 * On television the density is halved. For example, TV density 2.0 becomes 1.0, so 10dp gives
 * 10px. On a phone at density 3.0, 10.5dp gives 31.5, which toInt truncates to 31.
 */
internal fun Context.dpToPx(value: Float) = run {
    val density = resources.displayMetrics.density.let { if (isTelevision()) it / 2 else it }
    (value * density).toInt()
}

internal fun Context.dpToPxInt(value: Int) = dpToPx(value.toFloat())

internal fun Context.dpToPx(value: Int) = dpToPx(value.toFloat())

/**
 * Walks down the ContextWrapper chain until it finds an Activity. An Application context ends on a
 * non-wrapper base, so it returns null.
 */
fun Context.findActivity(): Activity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

/**
 * Asks which activity the system would use for a bare https URL among default-category handlers.
 */
fun Context.getDefaultBrowserPackage(): String? {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        .addCategory(Intent.CATEGORY_BROWSABLE)
    // From API 33 the flags must be passed through the ResolveInfoFlags overload; older releases
    // use the int overload.
    val resolveInfo = if (SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        packageManager.resolveActivity(
            intent,
            PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
    }
    // Returns null when no activity handles the URL, or when no default is set and the system's
    // chooser (package "android") resolves instead.
    return resolveInfo?.activityInfo?.packageName?.takeIf { it != "android" }
}

/**
 * If no lookup succeeds, the defaults are returned: empty type and id, and limitAdTracking true.
 */
suspend fun Context.getAdTrackingInfo(): AdTrackingInfo {
    var type = ""
    var adId = ""
    var limitAdTracking = true
    if (isAmazonDevice()) {
        try {
            type = "afai"
            // If reading the limit flag below fails, type and adId stay set while limitAdTracking
            // keeps its default of true.
            adId = Settings.Secure.getString(
                contentResolver, "advertising_id"
            )
            limitAdTracking = Settings.Secure.getInt(
                contentResolver, "limit_ad_tracking"
            ).intToBoolean()
        } catch (e: Settings.SettingNotFoundException) {
            Logger.logExceptionWithMessage(e, "Failed to get advertising ID info from Amazon device.")
        }
    } else {
        try {
            // The Play Services call blocks, so it runs on the IO dispatcher. Only
            // GooglePlayServicesNotAvailableException is caught; anything else propagates to the
            // caller.
            val adIdInfo: AdvertisingIdClient.Info = withContext(Dispatchers.IO) {
                AdvertisingIdClient.getAdvertisingIdInfo(this@getAdTrackingInfo)
            }
            type = "aaid"
            // A null id is stored as an empty string.
            adId = adIdInfo.id ?: ""
            limitAdTracking = adIdInfo.isLimitAdTrackingEnabled
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger.logExceptionWithMessage(e, "Failed to get advertising ID info from Google Play Services.")
        }
    }
    return AdTrackingInfo(type, adId, limitAdTracking)
}

/**
 * The order of checks sets precedence: WIFI, then CELLULAR, then WIRED, then UNKNOWN. An active
 * network with both Wi-Fi and cellular transports reports WIFI.
 */
internal fun Context.getNetworkType(): String {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (SDK_INT >= Build.VERSION_CODES.M) {
        val networkCapabilities = connectivityManager.activeNetwork ?: return "UNKNOWN"
        val activeNetwork = connectivityManager.getNetworkCapabilities(networkCapabilities) ?: return "UNKNOWN"
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "WIRED"
            else -> "UNKNOWN"
        }
    } else {
        // Before API 23 all networks are scanned once per transport type. If any network has
        // Wi-Fi, the result is WIFI, even when another network is also connected.
        if (connectivityManager.allNetworks.any {
                connectivityManager.getNetworkCapabilities(
                    it
                )?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
            }) return "WIFI"
        if (connectivityManager.allNetworks.any {
                connectivityManager.getNetworkCapabilities(
                    it
                )?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
            }) return "CELLULAR"
        if (connectivityManager.allNetworks.any {
                connectivityManager.getNetworkCapabilities(
                    it
                )?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ?: false
            }) return "WIRED"
        return "UNKNOWN"
    }
}

/**
 * Reads the per-device ANDROID_ID; the lint warning about hardware identifiers is suppressed.
 */
@SuppressLint("HardwareIds")
internal fun Context?.getAndroidId(): String =
    Settings.Secure.getString(this?.contentResolver, Settings.Secure.ANDROID_ID)

/**
 * A name that isn't found resolves to id 0, and the drawable lookup then fails. The catch turns
 * that failure into a logged warning and null.
 */
internal fun Context.getDrawableByName(name: String): Drawable? {
    return try {
        AppCompatResources.getDrawable(this, getDrawableResId(name))
    } catch (exception: Exception) {
        Logger.logWarning("Drawable '${name}' not found.")
        null
    }
}

/**
 * getIdentifier returns 0 when no drawable has this name. A thrown exception also yields 0, so
 * callers see 0 in both cases.
 */
internal fun Context.getDrawableResId(name: String): Int {
    return try {
        resources.getIdentifier(
            name,
            "drawable",
            packageName
        )
    } catch (exception: Exception) {
        Logger.logWarning("Drawable '${name}' not found.")
        0
    }
}

/**
 * Television is checked before tablet, so a device that matches both reports "tv". A null context
 * gives "mobile".
 */
fun Context?.getDeviceType(): String =
    when {
        isTelevision() -> "tv"
        isTablet() -> "tablet"
        else -> "mobile"
    }

/**
 * Like getDrawableByName, but the name passes through normalized() first.
 */
internal fun Context.getDrawableNormalized(name: String) = try {
    AppCompatResources.getDrawable(this, getDrawableResId(name.normalized()))
} catch (exception: Exception) {
    Logger.logWarning("Drawable '${name}' not found.")
    null
}

/**
 * Fetches the inflater on each access instead of caching it.
 */
internal val Context.inflater: LayoutInflater
    get() = LayoutInflater.from(this)

/**
 * The manufacturer substring checks come first and ignore case, so a match there wins over the
 * device-type checks. Any manufacturer string containing one of the listed substrings matches that
 * label.
 */
fun Context.getDeviceBrand(): String {
    val manufacturer = Build.MANUFACTURER
    return when {
        manufacturer.contains("google", true) -> "GOOGLE"
        manufacturer.contains("lg", true) -> "LG"
        manufacturer.contains("samsung", true) -> "SAMSUNG"
        manufacturer.contains("sony", true) -> "SONY"
        isAmazonDevice() -> "AMAZON"
        isTelevision() -> "GENERIC_TV"
        isTablet() -> "GENERIC_TABLET"
        else -> "GENERIC_PHONE"
    }
}

/**
 * The override is keyed by the resource entry name, such as "primary" for R.color.primary. An
 * invalid id makes getResourceEntryName throw.
 */
@ColorInt
fun Context.getThemeColor(@ColorRes colorRes: Int): Int {
    val resourceName = resources.getResourceEntryName(colorRes)
    return DefaultBindingElement.getColorMap()[resourceName] ?: ContextCompat.getColor(this, colorRes)
}

/**
 * Scales the colour's existing alpha rather than replacing it. For example, alpha 255 at opacity
 * 0.5 gives 127.5, rounded to 128; alpha 128 at 0.5 gives 64. setAlphaComponent rejects results
 * outside 0..255, so opacity should stay within 0..1.
 */
@ColorInt
fun Context.getColorWithOpacity(@ColorRes colorRes: Int, opacity: Float): Int {
    val color = getThemeColor(colorRes)
    val alpha = Color.alpha(color)
    return ColorUtils.setAlphaComponent(color, (alpha * opacity).roundToInt())
}

/**
 * The colour resource as it is, without the theme's colour map.
 */
@ColorInt
fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Uses the view's context, so the colour map override applies.
 */
fun View.getColor(@ColorRes colorRes: Int): Int {
    return context.getThemeColor(colorRes)
}

fun View.getColorWithOpacity(@ColorRes colorRes: Int, opacity: Float): Int {
    return context.getColorWithOpacity(colorRes, opacity)
}

/**
 * Resolves through the Application context of the view model.
 */
fun AndroidViewModel.getColor(@ColorRes colorRes: Int): Int {
    return getApplication<Application>().getThemeColor(colorRes)
}

fun AndroidViewModel.getColorWithOpacity(@ColorRes colorRes: Int, opacity: Float): Int {
    return getApplication<Application>().getColorWithOpacity(colorRes, opacity)
}

/**
 * A null context gives "IAP_GOOGLE".
 */
internal fun Context?.getIapProvider(): String = if (isAmazonDevice()) "IAP_AMAZON"
else "IAP_GOOGLE"

/**
 * Returns a [UUID] string derived from the device's Android ID.
 */
internal fun Context?.getDeviceUuid() = UUID.nameUUIDFromBytes(getAndroidId().toByteArray()).toString()

/**
 * Does nothing and returns null when no view has focus. Otherwise it returns the Boolean result of
 * hideSoftInputFromWindow.
 */
fun Activity.hideKeyboard() = currentFocus?.let {
    ContextCompat.getSystemService(this, InputMethodManager::class.java)?.hideSoftInputFromWindow(
        it.windowToken,
        InputMethodManager.HIDE_NOT_ALWAYS
    )
}

/**
 * root and attachToRoot are passed straight to LayoutInflater.inflate.
 */
@Suppress("unused")
fun Context.inflateView(@LayoutRes resource: Int, root: ViewGroup?, attachToRoot: Boolean): View {
    return inflater.inflate(resource, root, attachToRoot)
}

/**
 * True if any process with foreground importance lists this app's package. The result is logged on
 * every call.
 */
fun Context.isAppInForeground(): Boolean {
    val appProcesses =
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
    val isInForeground = appProcesses.filter {
        it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }.flatMap { it.pkgList.asList() }.any { it == packageName }
    Logger.logDebug("isAppInForeground $isInForeground")
    return isInForeground
}

/**
 * The helpers above in the call form most screens use: `ViewUtils.f(context, ...)`.
 */
object ViewUtils {

    /**
     * The three getColor overloads all end in getThemeColor, so the colour map override applies to
     * each.
     */
    @ColorInt
    fun getColor(context: Context, @ColorRes colorRes: Int) = context.getThemeColor(colorRes)

    @ColorInt
    fun getColor(view: View, @ColorRes colorRes: Int) = view.getColor(colorRes)

    @ColorInt
    fun getColor(viewModel: AndroidViewModel, @ColorRes colorRes: Int) = viewModel.getColor(colorRes)

    /**
     * Here alpha is a multiplier on the colour's existing alpha, not an absolute value; see
     * getColorWithOpacity.
     */
    @ColorInt
    fun getColorWithAlpha(context: Context, @ColorRes colorRes: Int, alpha: Float) =
        context.getColorWithOpacity(colorRes, alpha)

    @ColorInt
    fun getColorWithAlpha(view: View, @ColorRes colorRes: Int, alpha: Float) =
        view.getColorWithOpacity(colorRes, alpha)

    @ColorInt
    fun getColorWithAlpha(viewModel: AndroidViewModel, @ColorRes colorRes: Int, alpha: Float) =
        viewModel.getColorWithOpacity(colorRes, alpha)

    @ColorInt
    fun getColorWithOpacity(context: Context, @ColorRes colorRes: Int, opacity: Float) =
        context.getColorWithOpacity(colorRes, opacity)

    @ColorInt
    fun getThemeColor(context: Context, @ColorRes colorRes: Int) = context.getThemeColor(colorRes)

    @ColorInt
    fun resolveColor(context: Context, @ColorRes colorRes: Int) = context.getThemeColor(colorRes)

    /**
     * The only colour helper here that skips the colour map.
     */
    @ColorInt
    fun getColorCompat(context: Context, @ColorRes colorRes: Int) = context.getColorCompat(colorRes)

    @ColorInt
    fun getViewColor(view: View, @ColorRes colorRes: Int) = view.getColor(colorRes)

    @ColorInt
    fun getViewColorWithOpacity(view: View, @ColorRes colorRes: Int, opacity: Float) =
        view.getColorWithOpacity(colorRes, opacity)

    /**
     * Every dp helper below applies the television density halving.
     */
    fun dpToPx(context: Context, value: Int) = context.dpToPxInt(value)

    fun dpToPx(context: Context, value: Float) = context.dpToPx(value)

    fun dp(context: Context, value: Int) = context.dpToPxInt(value)

    /**
     * The value is treated as dp and converted; it is not a dimension resource id.
     */
    fun getDimenPixelSize(context: Context, value: Int) = context.dpToPxInt(value)

    fun getLayoutInflater(context: Context): LayoutInflater = context.inflater

    /**
     * inflateView and inflateInto behave identically.
     */
    fun inflateView(context: Context, @LayoutRes resource: Int, root: ViewGroup?, attachToRoot: Boolean) =
        context.inflateView(resource, root, attachToRoot)

    fun inflateInto(context: Context, @LayoutRes resource: Int, root: ViewGroup?, attachToRoot: Boolean) =
        context.inflateView(resource, root, attachToRoot)

    /** True when the configuration asks for the night (dark) theme. */
    fun isDarkMode(context: Context) =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * Reads the layout direction of the current configuration.
     */
    fun isRightToLeft(context: Context) =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Reports the platform's low-RAM flag only; memory is not measured here.
     */
    fun isLowEndDevice(context: Context) =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    /**
     * These three entry points all return context.isTelevision().
     */
    fun isTv(context: Context?) = context.isTelevision()

    fun isTvDevice(context: Context?) = context.isTelevision()

    fun isTelevision(context: Context?) = context.isTelevision()

    fun isTablet(context: Context?) = context.isTablet()

    /** Pause-screen ads are shown in a WebView, so they need one on the device. */
    fun isPauseScreenAdsSupported(context: Context) =
        context.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW)

    /**
     * False for a null context.
     */
    fun isAmazonDevice(context: Context?) = context.isAmazonDevice()

    /**
     * Both names call isNetworkConnected.
     */
    fun isNetworkAvailable(context: Context) = context.isNetworkConnected()

    fun isOnline(context: Context) = context.isNetworkConnected()

    fun isAppInForeground(context: Context) = context.isAppInForeground()

    /** The form factor the backend keys config, menus and pages by: "mobile", "tablet" or "tv". */
    fun getFormFactor(context: Context?) = context.getDeviceType()

    /**
     * deviceType, getAppId and getPlatform return the same "tv", "tablet" or "mobile" string as
     * getFormFactor.
     */
    fun deviceType(context: Context?) = context.getDeviceType()

    fun getAppId(context: Context?) = context.getDeviceType()

    fun getPlatform(context: Context?) = context.getDeviceType()

    /**
     * Returns "IAP_AMAZON" or "IAP_GOOGLE", following isAmazonDevice.
     */
    fun getPurchaseMethod(context: Context?) = context.getIapProvider()

    /**
     * Both return null, with a logged warning, when the drawable is missing.
     */
    fun getDrawableByName(context: Context, name: String) = context.getDrawableByName(name)

    fun loadDrawable(context: Context, name: String) = context.getDrawableByName(name)

    /** The icon [name] in the icon style the theme asks for where there is one, e.g. "play" -> "play_fill", else "play". */
    fun getIconDrawable(context: Context, name: String) = context.getDrawableByName(name.iconNameOrDefault())

    /**
     * Both return 0 when the name is missing.
     */
    fun getDrawableResId(context: Context, name: String) = context.getDrawableResId(name)

    fun getDrawableId(context: Context, name: String) = context.getDrawableResId(name)

    /**
     * The name is passed through normalized() before lookup.
     */
    fun getDrawableNormalized(context: Context, name: String) = context.getDrawableNormalized(name)

    /**
     * Reads the whole raw resource as text and closes the stream afterwards.
     */
    fun readRawResourceText(context: Context, @RawRes rawResourceId: Int) = context.readRawResourceText(rawResourceId)

    /**
     * Both return the {"type": ...} connection payload.
     */
    fun networkInfo(context: Context) = context.buildConnectionTypePayload()

    fun getAppInfo(context: Context) = context.buildConnectionTypePayload()

    /**
     * Returns null when no handler is found or when only the system chooser resolves.
     */
    fun getDefaultBrowserPackageName(context: Context) = context.getDefaultBrowserPackage()

    /**
     * Returns null for contexts that don't wrap an Activity.
     */
    fun findActivity(context: Context) = context.findActivity()

    /**
     * Does nothing when the activity has no focused view.
     */
    fun hideKeyboard(activity: Activity) = activity.hideKeyboard()
}
