/*
 * Checks that the still-watching prompt cannot be cancelled and that each of its two buttons runs
 * its own callback and then removes the dialog. The helper builds a fresh dialog, wires callbacks
 * that append to a shared list, and shows it under one fixed tag. The test waits for that tag to
 * leave the fragment manager after each click, so the second round starts only once the first
 * dialog is gone.
 */
package app.dialogs

import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import com.farmjournalradio.my.farm.radio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.playback.awaitMain

@RunWith(RobolectricTestRunner::class)
class StillWatchingDialogFragmentTest {

    private fun show(activity: FragmentActivity, chosen: MutableList<String>) = StillWatchingDialogFragment.newInstance().apply {
        // These fields and callbacks are set inside apply, which runs before show, so the dialog
        // has them before the fragment manager attaches it.
        injected = true
        componentContext = ContextWrapper(activity)
        setContinueCallback { chosen += "continue" }
        setBackCallback { chosen += "back" }
        show(activity.supportFragmentManager, "stillWatching")
    }

    @Test
    fun eachButtonRunsItsChoiceAndClosesThePrompt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val chosen = mutableListOf<String>()

        val prompt = show(activity, chosen)
        // Fragment transactions commit asynchronously, so the view is not there right after show
        // and must be waited for.
        awaitMain { prompt.view != null }
        assertEquals(false, prompt.isCancelable)
        prompt.requireView().findViewById<android.view.View>(R.id.button_continue).performClick()
        // Waiting for the tag to disappear keeps the second dialog from being shown while the
        // first is still attached under the same tag.
        awaitMain { activity.supportFragmentManager.findFragmentByTag("stillWatching") == null }

        val again = show(activity, chosen)
        awaitMain { again.view != null }
        again.requireView().findViewById<android.view.View>(R.id.button_back).performClick()
        awaitMain { activity.supportFragmentManager.findFragmentByTag("stillWatching") == null }

        // The order of entries shows that each button ran only its own callback, once.
        assertEquals(listOf("continue", "back"), chosen)
    }
}
