/*
 * Boots the whole app through BootstrapActivity under Robolectric and drives the More screen by
 * finding visible text and tapping its row. Most tests run inside withBackend, which starts a
 * BackendServer from the stubs data on a free port and points the API base URL at it through a
 * system property. openMore fakes an internet-capable network, waits out the splash, accepts the
 * consent dialog if one shows, and navigates the visible nav host to More. All waiting goes
 * through idleUntil, which advances the main looper in 100 ms steps.
 */
package tv.accedo.one.app.more

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import api.ApiConfig
import app.api.NetworkResult
import app.player.PluginLoader
import app.repository.BackendGraph
import app.injection.AppComponent
import app.userdata.PreferencesDataStore
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import java.nio.file.Path
import java.security.Permission
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import store.StoreIapPlugin
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.bootstrap.BootstrapActivity
import tv.accedo.one.app.playback.awaitMain
import tv.accedo.one.app.playback.onMain
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.IapPlugin

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {

    /**
     * Depth-first, children in order. A view that is not shown hides its whole subtree. It returns
     * the first TextView whose text equals the given string.
     */
    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Waits for the row showing [text], then taps it as a finger would (its clickable container). */
    private fun tapRow(activity: BootstrapActivity, text: String) {
        // Walks up from the matched text to the first clickable ancestor. If none is clickable,
        // the cast of the root's parent fails.
        idleUntil { find(activity.window.decorView, text) != null }
        var row = find(activity.window.decorView, text)!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
    }

    /**
     * Gives up silently after 60 seconds. The assertion or !! that follows the wait is what
     * reports a timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Runs [test] with the app pointed at a stand-in backend, then [cleanUp], and stops the backend. */
    private fun withBackend(cleanUp: () -> Unit = {}, test: () -> Unit) {
        // Port 0 lets the server pick a free port. The base URL property is set before any
        // activity boots, so the app reads the server's address.
        val server = BackendServer.start(Path.of("stubs/backend/data"), 0)
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        try {
            test()
        } finally {
            cleanUp()
            server.stop()
        }
    }

    /** Boots online against the stand-in backend, accepts the consent dialog and opens More in the shown tab. */
    private fun openMore(): Pair<BootstrapActivity, NavHostFragment> {
        val app = RuntimeEnvironment.getApplication()
        // Gives the active network the INTERNET capability so the app boots as online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)

        val activity = Robolectric.buildActivity(BootstrapActivity::class.java).setup().get()
        // The one showing AlertDialog, or null when none, or more than one, is showing.
        val consent = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().singleOrNull { it.isShowing } }
        // Stops as soon as the splash is gone or the consent dialog shows. An open dialog is
        // therefore answered before waiting for the splash again.
        idleUntil { activity.findViewById<View>(R.id.splash_view)?.isShown != true || consent() != null }
        // The config's consent platform asks once a process: the user accepts.
        consent()?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        idleUntil { activity.findViewById<View>(R.id.splash_view)?.isShown != true }
        // Several nav hosts can exist, one per tab. Only the visible one is navigated.
        val host = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<NavHostFragment>()
            .first { it.isVisible }
        host.navController.navigate(R.id.moreFragment)
        return activity to host
    }

    /** More's Downloads row opens the downloads screen while the device is online. */
    @Test
    fun theDownloadsRowOpensTheDownloadsScreen() = withBackend {
        val (activity, host) = openMore()
        tapRow(activity, "Downloads")
        idleUntil { host.navController.currentDestination?.id == R.id.downloadsFragment }
        assertEquals(R.id.downloadsFragment, host.navController.currentDestination?.id)
    }

    /** On mobile data a download waits while More's "Download over Wi-Fi only" is on; turning it off there starts it. */
    @Test
    fun turningOffWifiOnlyInMoreDownloadsOnMobileData() {
        // The download manager here comes from its own BackendGraph. openMore only provides the
        // screen whose row is tapped. The graph is stopped in finally even if the boot or a wait
        // fails.
        val graph = BackendGraph()
        try {
            val (activity, _) = openMore()
            val preferences = PreferencesDataStore(graph.app)
            // The clock provider always returns 0.
            val loader = PluginLoader(graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository, preferences, Provider { 0L })
            val (manager, item) = runBlocking {
                graph.authRepository.login(mapOf("email" to JsonPrimitive("bob@example.com"), "password" to JsonPrimitive("farm-bob-1")))
                graph.configRepository.getJob()?.join()
                graph.configRepository.refreshConfig()
                val offline = graph.configRepository.getS3ConfigOrDefault().features.offline.first { it.enabled }
                loader.createDownloadManager(offline)!! to (graph.contentRepository.getItemById("v-drone-scouting", "item") as NetworkResult.Success).data
            }
            manager.download(item)
            val download = onMain { manager.getDownload(item.id) }
            // Reaching QUEUED first shows that the Wi-Fi-only rule is holding the download. The
            // row tap then lets it finish.
            awaitMain { download.value?.state == DownloadManager.DownloadState.QUEUED }
            tapRow(activity, "Download over Wi-Fi only")
            awaitMain { download.value?.state == DownloadManager.DownloadState.DOWNLOADED }
        } finally {
            graph.stop()
        }
    }

    /** Signed out, More's Account offers signing in and privacy settings, not the rows that need an account. */
    @Test
    fun signedOutTheAccountRowsOfferOnlyWhatNeedsNoAccount() = withBackend {
        val (activity, _) = openMore()
        tapRow(activity, "Account")
        idleUntil { find(activity.window.decorView, "Privacy settings") != null }
        // Climbs to the enclosing RecyclerView so the following checks look only at the Account
        // list.
        var rows = find(activity.window.decorView, "Privacy settings")!!
        while (rows !is RecyclerView) rows = rows.parent as View
        assertNotNull(find(rows, "Sign in"))
        assertNull(find(rows, "Restore purchases"))
        assertNull(find(rows, "Delete account"))
    }

    /** A subscribed user's Account names the plan; after Sign out it has no subscription row. */
    @Test
    fun theSubscriptionRowNamesBobsPlanUntilSignOut() = withBackend {
        val (activity, _) = openMore()
        // Reaches the app's own AuthRepository through its generated component. Logging in there
        // affects the screens the test taps.
        val component = (RuntimeEnvironment.getApplication() as OneApplication).generatedComponent() as AppComponent.AppComponentImpl
        val auth = component.authRepositoryProvider.get()
        runBlocking { auth.login(mapOf("email" to JsonPrimitive("bob@example.com"), "password" to JsonPrimitive("farm-bob-1"))) }
        // Syncs the user content on the main thread so the Account screen can show the subscribed
        // plan.
        onMain { auth.syncUserContent() }
        tapRow(activity, "Account")
        idleUntil { find(activity.window.decorView, "Premium monthly") != null }
        assertNotNull(find(activity.window.decorView, "Premium monthly"))
        // Taps Sign out, then opens Account again. The signed-out list must show Sign in and no
        // plan row.
        for (text in listOf("Sign out", "Account")) {
            tapRow(activity, text)
        }
        idleUntil { find(activity.window.decorView, "Sign in") != null }
        assertNull(find(activity.window.decorView, "Premium monthly"))
    }

    /** Restore purchases restores alice's paid purchase and says so under its checkmark icon. */
    @Test
    fun restorePurchasesShowsTheSuccessWithItsIcon() = withBackend(cleanUp = { StoreIapPlugin.clear() }) {
        val (activity, _) = openMore()
        val app = RuntimeEnvironment.getApplication()
        val component = (app as OneApplication).generatedComponent() as AppComponent.AppComponentImpl
        runBlocking { component.authRepositoryProvider.get().login(mapOf("email" to JsonPrimitive("alice@example.com"), "password" to JsonPrimitive("farm-alice-1"))) }
        // A separate plugin instance. Because the store's state is shared, paying in the success
        // listener makes the purchase visible to the app's restore. cleanUp clears that state
        // afterwards.
        val store = StoreIapPlugin(app)
        store.launchPurchase(activity, object : IapPlugin.PurchaseListener {
            override fun onPurchaseSuccess(purchase: IapPlugin.OnePurchase, skuDetails: IapPlugin.SkuDetails) = StoreIapPlugin.markPaid(purchase.orderId)
        }, runBlocking { store.getSkuDetails(listOf("premium_yearly")) }.single(), null)
        for (text in listOf("Account", "Restore purchases")) {
            tapRow(activity, text)
        }
        // The decor view of the most recently shown dialog that is still showing.
        val dialog = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView }
        idleUntil { dialog()?.let { find(it, "Purchases restored") } != null }
        // The success dialog must carry an icon drawable as well as its message.
        assertNotNull(dialog()!!.findViewById<ImageView>(R.id.dialog_icon).drawable)
    }

    /** Choosing Spanish in More's language row saves it for the boot and restarts the app (the process exits). */
    @Test
    fun choosingALanguageRestartsTheAppInIt() = withBackend(cleanUp = { System.setSecurityManager(null) }) {
        val app = RuntimeEnvironment.getApplication()
        val (activity, _) = openMore()
        val spanish = "Español - EE. UU."
        idleUntil { find(activity.window.decorView, spanish) != null }
        find(activity.window.decorView, spanish)!!.performClick()

        // The restart ends the process: the exit is stopped here and the test goes on.
        System.setSecurityManager(object : SecurityManager() {
            // All permission checks pass, so installing this manager blocks only process exit.
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        // Idling runs the restart, and the exit inside it throws the SecurityException out of the
        // looper. cleanUp removes the manager again if an assertion fails before the next line.
        assertThrows(SecurityException::class.java) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        System.setSecurityManager(null)

        // The restart relaunches BootstrapActivity in a cleared new task. The language is saved
        // before the exit.
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(BootstrapActivity::class.java.name, restart.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertEquals("es-us", PreferencesDataStore(app).getSavedLanguage())
    }
}
