/*
 * Tests the track selection dialog and its adapter. The dialog gets a TrackManager whose player is
 * a proxy offering two tracks of type 3 and recording each setSelectedTrack call as a
 * type-and-index pair. The first test waits until loading ends, lays out the subtitle list so its
 * view holders exist, clicks entries, and checks what reached the player and what TrackPreferences
 * remembers. The second test checks that the adapter ignores positions outside its list.
 */
package tv.accedo.one.playercontrols.one

import androidx.fragment.app.FragmentActivity
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.playback.awaitMain
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import userdata.TrackPreferences

@RunWith(RobolectricTestRunner::class)
class TrackSelectorTest {
    /**
     * The third argument, 3, is the type that getTracks answers below, so these are the tracks the
     * dialog lists.
     */
    private val subtitles = listOf(
        VideoPlayer.TrackFormat(0, "index/0", 3, "en", "English"),
        VideoPlayer.TrackFormat(1, "index/1", 3, "fr", "Français"),
    )

    /** A player with two subtitle tracks that records what is selected on it; other calls answer defaults. */
    private fun fakePlayer(selected: MutableList<Pair<Int, Int>>): VideoPlayer =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoPlayer::class.java)) { _, method, args ->
            when (method.name) {
                "getTracks" -> if (args[0] == 3) subtitles else emptyList<VideoPlayer.TrackFormat>()
                "getSelectedTrack" -> -1
                "setSelectedTrack" -> selected.add(args[0] as Int to args[1] as Int).let { null }
                else -> when (method.returnType) {
                    // Methods not named above get a default for their primitive return type,
                    // because returning null for a primitive would throw when unboxed.
                    Boolean::class.javaPrimitiveType -> false
                    Int::class.javaPrimitiveType -> 0
                    else -> null
                }
            }
        } as VideoPlayer

    @Test
    fun pickingASubtitleInTheDialogSelectsItOnThePlayerAndRemembersIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val selected = mutableListOf<Pair<Int, Int>>()
        val dialog = TrackSelectorDialogFragment().apply {
            // trackManager is set before show, so the dialog reads its tracks from this player
            // when it opens.
            trackManager = TrackManager(activity).apply { player = fakePlayer(selected) }
        }
        dialog.show(activity.supportFragmentManager, null)
        // The progress bar going to GONE marks the end of loading.
        awaitMain { dialog.binding?.progressBar?.visibility == android.view.View.GONE }

        val list = dialog.binding!!.subtitleRecyclerView
        val adapter = list.adapter as TrackAdapter
        // "Off" comes first, then the player's tracks.
        assertEquals(listOf("internal/off", "index/0", "index/1"), (0 until adapter.itemCount).map { adapter.getTrackFormat(it).id })
        // Measuring and laying out the list creates the view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Opening the dialog applies the current choice again; only the pick counts here.
        awaitMain { selected.isNotEmpty() }
        selected.clear()
        // Position 2 is "index/1", so the player should get type 3 and index 1.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        awaitMain { selected.isNotEmpty() }

        assertEquals(listOf(3 to 1), selected)
        // The subtitle choice is remembered by track id.
        assertEquals("index/1", TrackPreferences(activity).subtitlePreference().first)
        // The player offers no tracks for any type other than 3, so the audio list stays hidden.
        assertTrue(dialog.binding!!.audioRecyclerView.visibility == android.view.View.GONE)

        // Off clears the remembered subtitle.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitMain { selected.size == 2 }
        // Choosing Off sends index -1 for type 3 and stores an empty id.
        assertEquals(3 to -1, selected.last())
        assertEquals("", TrackPreferences(activity).subtitlePreference().first)
    }

    @Test
    fun aPositionOutsideTheListLeavesTheSelectionAsItWas() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = TrackAdapter(activity, subtitles)
        // With two tracks, 5 is out of range and nothing gets selected. Likewise, -1 below leaves
        // position 1 selected.
        adapter.selectPosition(5)
        assertNull(adapter.selected.value)
        adapter.selectPosition(1)
        adapter.selectPosition(-1)
        assertEquals(1, adapter.selected.value)
    }
}
