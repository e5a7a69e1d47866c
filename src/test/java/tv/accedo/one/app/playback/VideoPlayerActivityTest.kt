package tv.accedo.one.app.playback

import android.app.PictureInPictureParams
import android.app.UiModeManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import api.ApiConfig
import app.api.NetworkResult
import app.injection.AppComponent
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.iap.ShadowGoogleApiAvailability
import tv.accedo.one.app.dialogs.OneDialogFragment
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.player.brightcove.OneBrightcovePlayerView

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    private lateinit var server: BackendServer
    private val players = mutableListOf<ActivityController<VideoPlayerActivity>>()

    @Before
    fun setUp() {
        server = BackendServer.start(Path.of("stubs/backend/data"), 0)
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        // An online device, and the config (which names the player plugins) loaded before the
        // player screen opens, as the app's start does.
        val app = RuntimeEnvironment.getApplication() as OneApplication
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        runBlocking { (app.generatedComponent() as AppComponent.AppComponentImpl).providesProvider.get().refreshConfig() }
    }

    @After
    fun tearDown() {
        // Each player screen is left, which releases its player: one left playing reads on into the next tests.
        players.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /** The player screen started for a content id: its fragment's view model holds that item's descriptor. */
    private fun play(id: String): VideoPlayerFragment {
        val intent = VideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), id, "item")
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().also(players::add).get()
        val host = activity.supportFragmentManager.findFragmentByTag("NavHostFragment") as NavHostFragment
        return host.childFragmentManager.fragments.filterIsInstance<VideoPlayerFragment>().single()
    }

    /** Waits for [done] as [awaitMain] does, moving the looper's time on meanwhile: it is the player's clock. */
    private fun awaitPlayer(timeoutMs: Long = 20_000, done: () -> Boolean) =
        awaitMain(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    private fun View.findPlayer(): OneBrightcovePlayerView? =
        this as? OneBrightcovePlayerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findPlayer() }

    @Test
    fun startedWithAnItemIdOnAPhoneThePlayerPlaysItsStream() {
        val fragment = play("v-corn-harvest")
        val viewModel = ViewModelProvider(fragment)[VideoPlayerViewModel::class.java]
        awaitMain { viewModel.descriptor.value != null }
        assertEquals("v-corn-harvest", viewModel.descriptor.value!!.contentItem.id)

        // The stream reaches the player, whose ExoPlayer reads it to the item's length.
        awaitPlayer { fragment.view?.findPlayer()?.durationLong == 1_500_000L }
        assertTrue(fragment.requireView().findPlayer()!!.videoStream!!.url.endsWith("/streams/v-corn-harvest/silence.wav"))
    }

    /** Closing the picture-in-picture window while it plays ends the player's progress polling: nothing stays scheduled on the main thread. */
    @Test
    fun closingThePictureInPicturePlayerEndsItsProgressPolling() {
        val fragment = play("v-corn-harvest")
        awaitPlayer { fragment.view?.findPlayer()?.isPlaying == true }
        players[0].get().enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        players.removeAt(0).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    /** A live channel's stream runs on as a live one does: playback goes past its first seconds, and the controls show LIVE, no times. */
    @Test
    fun aLiveChannelPlaysOn() {
        val fragment = play("ch-farm-radio")
        awaitPlayer(60_000) { (fragment.view?.findPlayer()?.currentPosition ?: 0) > 2_000 }
        val view = fragment.requireView()
        assertEquals("LIVE", view.findViewById<TextView>(R.id.live_text).takeIf { it.visibility == View.VISIBLE }?.text.toString())
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.position_text, R.id.remaining_text).map { view.findViewById<View>(it).visibility })
    }

    @Test
    fun anItemThatNeedsASubscriptionShowsTheErrorDialog() {
        val fragment = play("v-drone-scouting")
        awaitMain { fragment.childFragmentManager.fragments.any { it is OneDialogFragment } }
        assertEquals(
            NetworkErrorCodes.ENTITLEMENT_REQUIRED,
            ViewModelProvider(fragment)[VideoPlayerViewModel::class.java].error.value?.code,
        )
        assertTrue(fragment.childFragmentManager.fragments.any { it is OneDialogFragment })
    }

    @Test
    fun aDragAlongTheSeekBarMovesThePosition() {
        val fragment = play("v-corn-harvest")
        // Paused as soon as the item is loaded: playback in a test runs as fast as the stream is read, and left to play it
        // reaches the end within a few of the looper's seconds.
        awaitPlayer { fragment.view?.findPlayer()?.durationLong == 1_500_000L }
        fragment.requireView().findPlayer()!!.pause()
        // Then, once the bar is laid out, a finger along its row, from a tenth to the middle, as its container passes it on.
        val bar = fragment.requireView().findViewById<View>(R.id.seek_bar)
        awaitPlayer { bar.width > 0 }
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.1f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.5f)) {
            (bar.parent as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.left + bar.width * x, bar.top + bar.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitMain { fragment.requireView().findPlayer()!!.currentPosition in 740_000..760_000 }
    }

    /** Offline, a downloaded item plays from its file. */
    @Test
    fun offlineADownloadedItemPlaysFromItsFile() {
        val component = (RuntimeEnvironment.getApplication() as OneApplication).generatedComponent() as AppComponent.AppComponentImpl
        component.preferencesDataStoreProvider.get().putBoolean("download_over_wifi_only", false)
        val item = runBlocking {
            component.authRepositoryProvider.get().login(mapOf("email" to JsonPrimitive("bob@example.com"), "password" to JsonPrimitive("farm-bob-1")))
            (component.contentRepositoryProvider.get().getItemById("e-harvest-diaries-1-1", "item") as NetworkResult.Success<ContentItem>).data
        }
        val manager = component.downloadManagerProvider.get()
        manager.download(item)
        val download = onMain { manager.getDownload(item.id) }
        awaitMain { download.value?.state == DownloadManager.DownloadState.DOWNLOADED }

        server.stop() // the connection is gone
        val fragment = play(item.id)
        awaitPlayer { fragment.view?.findPlayer()?.durationLong == 1_320_000L }
    }

    @Test
    fun onATvAPlayingEpisodeGoesToTheWatchNextRowWithItsStill() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        play("e-harvest-diaries-1-2")
        val rows = { shadowOf(app.contentResolver).insertStatements }
        awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); rows().isNotEmpty() }
        assertEquals(server.baseUrl() + "images/e-harvest-diaries-1-2-still.png", rows().first().contentValues.getAsString("poster_art_uri"))
    }

    @Test
    @Config(shadows = [ShadowGoogleApiAvailability::class], instrumentedPackages = ["com.google.android.gms.common"])
    fun signedOutSubscribeInThePlayerAsksToSignInFirst() {
        val fragment = play("v-drone-scouting")
        awaitMain { fragment.childFragmentManager.fragments.any { it is OneDialogFragment && it.view != null } }
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<OneDialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.button_action_positive).performClick() // Subscribe
        awaitMain { shadowOf(fragment.requireActivity()).peekNextStartedActivity() != null }
        val plans = Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(fragment.requireActivity()).nextStartedActivity).setup().get()

        // The plans screen gives way to the sign-in form, which keeps the item for the purchase after it.
        awaitMain { plans.isFinishing }
        val login = shadowOf(plans).nextStartedActivity
        assertEquals("LOGIN" to "v-drone-scouting", login.getStringExtra("authNavStart") to login.getStringExtra("itemId"))
    }
}
