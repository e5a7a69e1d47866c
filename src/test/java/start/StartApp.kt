/*
 * Starts the app's launcher activity against a local backend, runs the main looper until the boot
 * settles and prints the shown view trees of the activity and any dialogs as text. The start.tap
 * property lists texts to tap in order. After each tap the looper runs again and the trees are
 * printed anew, so settle and show run once per step. The server is stopped in finally, whatever
 * step fails.
 */
package start

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import api.ApiConfig
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import java.nio.file.Path
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.accedo.one.app.iap.ShadowGoogleApiAvailability

/**
 * The start (README "Start"): the stand-in backend on a free port of 127.0.0.1, the app's
 * Application (from the manifest) and its launcher activity built through the app's own component,
 * then what the screen shows once the boot has settled. Run alone: `mvn -B -q test -Dtest=StartApp`
 * (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class], instrumentedPackages = ["com.google.android.gms.common"])
class StartApp {

    @Test
    fun start() {
        // Port 0 picks a free port.
        val server = BackendServer.start(Path.of("stubs/backend/data"), 0)
        // Set before the launcher is built, so the app reads this server's address.
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        try {
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            // The active network is made to report internet capability, so the app sees itself
            // online.
            val online = ShadowNetworkCapabilities.newInstance()
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)

            // Looked up by name and checked to be an Activity before Robolectric builds it.
            val launcher = Class.forName("tv.accedo.one.app.bootstrap.BootstrapActivity").asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(launcher).setup().get()
            // A device's window manager reports the shown window visible; Robolectric's never does, and
            // pages fill the rows they add after their first pass only in a visible window.
            activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
            settle(activity)
            println("== ${app.getString(R.string.app_name)}: ${launcher.simpleName} (backend ${server.baseUrl()}) ==")
            show(activity)
            // -Dstart.tap=Accept,Search taps each text in turn (a dialog's first) as a user would.
            System.getProperty("start.tap")?.split(",")?.filter { it.isNotBlank() }?.forEach { text ->
                val roots = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView } + activity.window.decorView
                val found = ArrayList<View>()
                // Stops at the first root with a match, and throws if no root has one; a view
                // matches when its text contains the given one, ignoring case.
                roots.first { it.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() }
                // Takes the first match that is shown, passing over hidden ones.
                var target = found.first { it.isShown }
                // A text often sits inside a clickable row, so the tap goes to the nearest
                // clickable view up the tree.
                while (!target.isClickable) target = target.parent as View
                target.performClick()
                // The tapped screen loads from the backend: give it three seconds.
                repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
                settle(activity)
                println("== after tapping $text ==")
                show(activity)
            }
        } finally {
            server.stop()
        }
    }

    /** Runs the main looper until the splash is gone or a dialog asks the user, at most 60 s. */
    private fun settle(activity: Activity) {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // A missing splash counts as gone, since null is not true.
            if (activity.findViewById<View>(R.id.splash_view)?.isShown != true || ShadowDialog.getShownDialogs().any { it.isShowing }) break
            Thread.sleep(20)
        }
        // One more second of looper time lets the screen finish what the last pass started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun show(activity: Activity) {
        print(activity.window.decorView)
        // Each showing dialog's tree is printed after the activity's, under its own marker line.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("-- dialog --")
            dialog.window?.decorView?.let { print(it) }
        }
    }

    private fun print(view: View) {
        if (!view.isShown) return
        // EditText and CompoundButton are TextViews, and CompoundButton is a Button, so the
        // narrower cases must come first.
        when (view) {
            is EditText -> println("[input] ${view.hint ?: ""} ${view.text}")
            is CompoundButton -> println("[${if (view.isChecked) "x" else " "}] ${view.text}")
            is Button -> println("[button] ${view.text}")
            is TextView -> if (view.text.isNotBlank()) println(if (view.isClickable) "[button] ${view.text}" else view.text)
        }
        // Children print after the view itself, in child order; a hidden view stops the walk below
        // it through the check at the top.
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
