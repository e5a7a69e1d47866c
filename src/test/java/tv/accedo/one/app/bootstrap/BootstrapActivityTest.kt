package tv.accedo.one.app.bootstrap

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import api.ApiConfig
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import java.nio.file.Path
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class BootstrapActivityTest {

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * The launcher boots through the app's component against the backend; the config's consent
     * platform asks first, and once the user accepts the boot goes on to the config's home page.
     */
    @Test
    fun bootsThroughTheConsentDialogToTheHomePage() {
        val server = BackendServer.start(Path.of("stubs/backend/data"), 0)
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        try {
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val online = ShadowNetworkCapabilities.newInstance()
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)

            val activity = Robolectric.buildActivity(BootstrapActivity::class.java).setup().get()
            val home = listOf("Featured", "Harvest Diaries")
            val splash = { activity.findViewById<View>(R.id.splash_view)?.isShown == true }
            val consent = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().singleOrNull { it.isShowing } }
            var end = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < end && consent() == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            assertTrue("home waits for consent", !texts(activity.window.decorView).containsAll(home))
            consent()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            end = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < end && (splash() || !texts(activity.window.decorView).containsAll(home))) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            assertTrue(texts(activity.window.decorView).toString(), texts(activity.window.decorView).containsAll(home))
            assertTrue("splash hidden", !splash())
        } finally {
            server.stop()
        }
    }
}
