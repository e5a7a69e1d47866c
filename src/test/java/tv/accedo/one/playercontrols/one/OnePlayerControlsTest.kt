/*
 * Checks the player controls in two ways. The first test refreshes the config, builds a player
 * through PluginLoader, checks which view and controls classes come with it, and stops the graph
 * in finally. The second test puts OnePlayerControls into an activity and attaches a proxy
 * VideoPlayer that reports 50 s of 100 s and records pause and seek calls. It then clicks the
 * buttons and advances the main looper's clock so the throttled seeks run.
 */
package tv.accedo.one.playercontrols.one

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.player.PluginLoader
import app.repository.BackendGraph
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import java.lang.reflect.Proxy
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.player.brightcove.OneBrightcovePlayerView

@RunWith(RobolectricTestRunner::class)
class OnePlayerControlsTest {

    @Test
    fun theConfiguredControlsComeWithThePlayer() {
        val graph = BackendGraph()
        try {
            runBlocking {
                graph.configRepository.getJob()?.join()
                graph.configRepository.refreshConfig()
            }
            val loader = PluginLoader(
                graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository,
                PreferencesDataStore(graph.app), Provider { System.currentTimeMillis() },
            )
            // If createPlayer returns null, the test fails at the !!.
            val player = loader.createPlayer(graph.app, null)!!
            assertTrue(player.videoPlayer is OneBrightcovePlayerView)
            assertTrue(player.videoPlayerControls is OnePlayerControls)
        } finally {
            graph.stop()
        }
    }

    /** A playing 100 s item at 50 s that records pause and seek calls; other calls answer defaults. */
    private fun fakePlayer(calls: MutableList<String>): VideoPlayer =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoPlayer::class.java)) { _, method, args ->
            when (method.name) {
                "getCurrentPosition" -> 50_000
                "getDuration" -> 100_000
                "isPlaying", "canPause", "canSeekForward", "canSeekBackward" -> true
                "pause" -> calls.add("pause").let { null }
                "seekTo" -> calls.add("seekTo ${args[0]}").let { null }
                else -> when (method.returnType) {
                    // Methods not named above get a default that fits their return type. For a
                    // primitive return type, a proxy handler that returned null would throw when
                    // the result is unboxed.
                    Boolean::class.javaPrimitiveType -> false
                    Int::class.javaPrimitiveType -> 0
                    Long::class.javaPrimitiveType -> 0L
                    else -> null
                }
            }
        } as VideoPlayer

    @Test
    fun playPausePausesAndSeeksAreCombinedAndClampedAfterTheThrottle() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        // The controls are put into the activity before the player is attached.
        val controls = OnePlayerControls.FACTORY.createControls(activity) as OnePlayerControls
        activity.setContentView(controls)
        controls.setVideoPlayer(fakePlayer(calls))

        // Because isPlaying answers true, the play-pause button calls pause.
        controls.findViewById<android.view.View>(R.id.play_pause_button).performClick()
        assertEquals(listOf("pause"), calls)

        // Two +10 s presses within the throttle make one seek, to 70 s.
        calls.clear()
        repeat(2) { controls.findViewById<android.view.View>(R.id.fast_forward_button).performClick() }
        // Nothing reaches the player until the throttle time has passed.
        assertEquals(emptyList<String>(), calls)
        // idleFor moves the looper clock on by 1.1 s and runs what has come due, and the pending
        // seek must be among it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(listOf("seekTo 70000"), calls)

        // Six -10 s presses from 50 s stop at the start.
        calls.clear()
        repeat(6) { controls.findViewById<android.view.View>(R.id.rewind_button).performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // 50 s minus six times 10 s is -10 s, which is clamped to 0. This burst starts again from
        // 50 s, not 70 s, because the proxy always reports 50 s.
        assertEquals(listOf("seekTo 0"), calls)
    }
}
