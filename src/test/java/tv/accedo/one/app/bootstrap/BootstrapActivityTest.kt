package tv.accedo.one.app.bootstrap

import android.app.SearchManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import api.ApiConfig
import app.ui.extensions.hideSplash
import app.ui.extensions.showSplash
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import consent.ConsentManager
import java.io.File
import java.nio.file.Files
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
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.dialogs.OneDialogFragment
import tv.accedo.one.app.iap.BROADCAST_VALIDATION_SUCCESSFUL
import tv.accedo.one.app.user.UserAssetsFragment

@RunWith(RobolectricTestRunner::class)
class BootstrapActivityTest {
    /** A copy of the stand-in's data, so a test may change its config. */
    private val data = Files.createTempDirectory("boot").also { File("stubs/backend/data").copyRecursively(it.toFile()) }
    private val server = BackendServer.start(data, 0)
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
        // Each item shows the icon the menu names.
        assertTrue(activity.findViewById<BottomNavigationView>(R.id.menu_view).menu.children.all { it.icon != null })
    }

    /** A new load shows the splash while the last one's fade-out is still pending: it stays shown. */
    @Test
    fun theSplashShownAgainBeforeAPendingFadeOutStaysShown() {
        val activity = boot()
        activity.showSplash()
        activity.hideSplash()
        activity.showSplash()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.findViewById<View>(R.id.splash_view).isShown)
    }

    /** A config whose minimum app version is above the app's (the manifest's versionName) stops the boot at the update dialog. */
    @Test
    fun aMinimumVersionAboveTheAppsAsksForTheUpdate() {
        val config = data.resolve("config.json")
        Files.writeString(config, Files.readString(config).replace("\"features\": {",
            "\"features\": {\"forceUpdate\": [{\"enabled\": true, \"properties\": {\"minimumRequiredAppVersion\": \"1.0.1\"}}], "))
        start()
        val dialogs = { ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) } }
        idle { "Update required" in dialogs() }
        assertTrue(dialogs().toString(), dialogs().containsAll(listOf("Update required", "Please update the app to keep watching.")))
    }

    /** A global-search suggestion (the app's search provider's row, as the system search opens it) opens its item's page. */
    @Test
    fun aSearchSuggestionOpensItsPage() {
        boot()
        val app = RuntimeEnvironment.getApplication()
        val suggestions = Uri.parse("content://" + app.getString(R.string.search_content_provider) + "/" + SearchManager.SUGGEST_URI_PATH_QUERY)
        val link = app.contentResolver.query(suggestions, null, null, arrayOf("racing"), null)!!.use { cursor ->
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))
        }
        val activity = boot(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val page = { texts(host(activity, "home").requireView()) }
        idle { "Racing the Rain" in page() }
        assertTrue(page().toString(), "Racing the Rain" in page())
    }

    /** My list and a search's results each show their heading once: the screen's, no container title beside it. */
    @Test
    fun myListAndSearchResultsShowTheirHeadingOnce() {
        val activity = boot()
        tab(activity, "My list")
        // The page view holds its template's view and the list's container once shown.
        idle { (host(activity, "favorites").view?.findViewById<ViewGroup>(R.id.user_assets_result)?.childCount ?: 0) > 1 }
        assertEquals(1, texts(host(activity, "favorites").requireView()).count { it == "My list" })

        tab(activity, "Search")
        idle { host(activity, "search").isVisible }
        activity.findViewById<EditText>(R.id.search_edit_text).setText("harvest")
        // The screen's heading shows once the results have come.
        idle { activity.findViewById<TextView>(R.id.search_result_title).text.isNotEmpty() }
        val search = texts(host(activity, "search").requireView())
        assertEquals(search.toString(), 1, search.count { it == "Results" })
    }

    /** My list's page fails to load; when the connection drops and comes back, the reload's error shows once more, not once a load so far. */
    @Test
    fun myListReloadedAfterAReconnectShowsItsErrorOnce() {
        File(data.toFile(), "pages/favorites.json").delete()
        val activity = boot()
        tab(activity, "My list")
        idle { host(activity, "favorites").childFragmentManager.fragments.any { it is UserAssetsFragment } }
        val list = host(activity, "favorites").childFragmentManager.fragments.filterIsInstance<UserAssetsFragment>().single()
        fun errors() = list.childFragmentManager.run { executePendingTransactions(); fragments.count { it is OneDialogFragment } }
        idle { errors() > 0 }

        val connected = OneApplication.readyState as MutableLiveData<Boolean>
        connected.value = false
        connected.value = true
        val shown = errors()
        idle { errors() > shown }
        assertEquals(shown + 1, errors())
    }

    private fun tab(activity: BootstrapActivity, title: String) {
        val found = ArrayList<View>()
        activity.findViewById<View>(R.id.menu_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        var tab = found.first()
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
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
