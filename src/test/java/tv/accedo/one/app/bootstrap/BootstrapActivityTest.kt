package tv.accedo.one.app.bootstrap

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import api.ApiConfig
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import consent.ConsentManager
import java.nio.file.Path
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.accedo.one.app.iap.BROADCAST_VALIDATION_SUCCESSFUL

@RunWith(RobolectricTestRunner::class)
class BootstrapActivityTest {
    private val server = BackendServer.start(Path.of("stubs/backend/data"), 0)
    private val home = listOf("Featured", "Harvest Diaries")

    @After
    fun stop() = server.stop()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Starts the launcher online against the backend. */
    private fun start(intent: Intent? = null): BootstrapActivity {
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        return Robolectric.buildActivity(BootstrapActivity::class.java, intent).setup().get()
    }

    /** Boots the launcher until the splash is gone. */
    private fun boot(intent: Intent? = null): BootstrapActivity {
        val activity = start(intent)
        idle { activity.findViewById<View>(R.id.splash_view)?.isShown != true || consent() != null }
        // The config's consent platform asks once a process: the user accepts.
        consent()?.let {
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle { activity.findViewById<View>(R.id.splash_view)?.isShown != true }
        }
        return activity
    }

    private fun consent() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().singleOrNull { it.isShowing }

    private fun host(activity: BootstrapActivity, key: String) =
        activity.supportFragmentManager.findFragmentByTag("fragment#$key#true") as NavHostFragment

    /**
     * The launcher boots through the app's component against the backend; the config's consent
     * platform asks first (as in a new process), and once the user answers (declining is a choice
     * too) the boot goes on to the config's home page, with the full menu for a signed-out user.
     */
    @Test
    fun bootsThroughTheConsentDialogDeclinedToTheHomePageWithTheMenu() {
        ConsentManager::class.java.getDeclaredField("plugin").apply { isAccessible = true }.set(null, null)
        val activity = start()
        idle { consent() != null }
        assertNotNull("consent asked", consent())
        assertFalse("home waits for consent", texts(activity.window.decorView).containsAll(home))
        consent()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle { texts(activity.window.decorView).containsAll(home) }
        assertTrue(texts(activity.window.decorView).toString(), texts(activity.window.decorView).containsAll(home))
        assertTrue("splash hidden", activity.findViewById<View>(R.id.splash_view)?.isShown != true)
        assertTrue(texts(activity.findViewById(R.id.menu_view)).containsAll(listOf("Home", "Guide", "Search", "My list", "More")))
    }

    /** Tapping a tab shows its screen in place of Home; back returns to Home. */
    @Test
    fun switchingTabShowsItAndHidesHomeAndBackReturns() {
        val activity = boot()
        tab(activity, "Search", "search")

        assertTrue(host(activity, "search").isVisible)
        assertTrue(host(activity, "home").isHidden)
        assertFalse(texts(activity.window.decorView).containsAll(home))

        activity.onBackPressedDispatcher.onBackPressed()
        idle { host(activity, "home").isVisible }
        assertTrue(host(activity, "home").isVisible)
        assertTrue(host(activity, "search").isHidden)
        assertFalse(activity.isFinishing)
    }

    private fun tab(activity: BootstrapActivity, title: String, key: String) {
        val found = ArrayList<View>()
        activity.findViewById<View>(R.id.menu_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        var tab = found.first()
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        idle { host(activity, key).isVisible }
    }

    /** Every tab in turn and back again: the tab hosts share one container and none crashes leaving it. */
    @Test
    fun switchingThroughEveryTabAndBackKeepsTheLauncher() {
        val activity = boot()
        val tabs = listOf("More" to "more", "Guide" to "guide", "Search" to "search", "My list" to "favorites", "Home" to "home")
        (tabs + tabs.reversed().drop(1)).forEach { (title, key) -> tab(activity, title, key) }
        assertTrue(host(activity, "more").isVisible)
        activity.onBackPressedDispatcher.onBackPressed()
        idle { host(activity, "home").isVisible }
        assertTrue(host(activity, "home").isVisible)
        assertFalse(activity.isFinishing)
    }

    /** A purchase validated in the background shows the success dialog; its button runs the config's action (Home). */
    @Test
    fun backgroundValidatedPurchaseDialogsButtonGoesHome() {
        val activity = boot()
        tab(activity, "More", "more")
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(BROADCAST_VALIDATION_SUCCESSFUL))
        val dialog = { activity.supportFragmentManager.findFragmentByTag("SUCCESS") as DialogFragment? }
        idle { dialog()?.view != null }
        val found = ArrayList<View>()
        dialog()!!.requireView().findViewsWithText(found, "Start watching", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        idle { host(activity, "home").isVisible && dialog() == null }
        assertTrue(host(activity, "home").isVisible)
        assertNull(dialog())
    }

    /** A detail page opened in the Home tab (by a deep link) goes back to the tab's root page. */
    @Test
    fun backOnADetailPageReturnsToTheTabsRoot() {
        val link = Uri.parse("farmradio://app/details/tv_show/tv_show/s-harvest-diaries")
        val activity = boot(Intent(Intent.ACTION_VIEW, link))
        val navController = host(activity, "home").navController
        idle { navController.previousBackStackEntry != null }
        assertNotNull(navController.previousBackStackEntry)

        activity.onBackPressedDispatcher.onBackPressed()
        idle { navController.previousBackStackEntry == null }
        assertNull(navController.previousBackStackEntry)
        assertEquals("home", navController.currentBackStackEntry?.arguments?.getString("pageId"))
        assertFalse(activity.isFinishing)
    }
}
