/*
 * Activity helpers for back handling, the splash overlay, navigation state and screen orientation.
 * The splash helpers all look up the same SplashView by id. dismissSplash and isSplashVisible
 * tolerate its absence, while showSplash expects it to exist.
 */
package app.ui.extensions

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.app.customview.SplashView
import tv.accedo.one.core.model.config.General
import app.extensions.ViewUtils
import app.extensions.toAndroidOrientation

fun OnBackPressedDispatcher.addBackPressCallback(lifecycleOwner: LifecycleOwner, callback: () -> Unit) {
    addCallback(lifecycleOwner, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            callback()
            // Runs once: detach itself, then pass the press on to the remaining handlers
            isEnabled = false
            remove()
            this@addBackPressCallback.onBackPressed()
        }
    })
}

/**
 * The default delay checks low-end first, so a low-end TV also waits 2000 ms. Other TVs wait 1000
 * ms and everything else 600 ms.
 */
fun Activity.dismissSplash(
    delay: Long = if (ViewUtils.isLowEndDevice(this)) 2000L else if (ViewUtils.isTv(this)) 1000L else 600L
): Unit? = findViewById<SplashView>(R.id.splash_view)?.fadeOut(delay)

val Activity.isSplashVisible: Boolean
    get() = findViewById<SplashView>(R.id.splash_view)?.isVisible() ?: false

val FragmentActivity.hasNoCurrentDestination: Boolean
    get() {
        // True when there is no primary navigation fragment, or when its controller has no current
        // destination yet.
        val destination = supportFragmentManager.primaryNavigationFragment?.let { it.findNavController().currentDestination }
        return destination == null
    }

fun Activity.applyScreenOrientation(screenOrientation: General.ScreenOrientation) {
    val orientation = when {
        ViewUtils.isTablet(this) -> screenOrientation.tablet
        // On TV the function returns without touching requestedOrientation. Tablet is checked
        // first, so a device matching both gets the tablet value.
        ViewUtils.isTv(this) -> return
        else -> screenOrientation.mobile
    }
    requestedOrientation = orientation.toAndroidOrientation()
}

fun Activity.showSplash() {
    findViewById<SplashView>(R.id.splash_view).show()
}

fun Activity.hideSplash(): Unit? = dismissSplash()
