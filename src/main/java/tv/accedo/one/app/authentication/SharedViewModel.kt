/*
 * Carries form input state across view recreation. saveState takes a snapshot of every
 * OneTextInputView and OneInputCheckBox in a sequence, and restoreState pushes matching states
 * back onto them. Other view types are ignored.
 */
package tv.accedo.one.app.authentication

import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModel
import tv.accedo.one.app.customview.textinput.OneInputCheckBox
import tv.accedo.one.app.customview.textinput.OneTextInputView

// Holds the saved states of input views, keyed by each view's key
internal class SharedViewModel : ViewModel() {

    val savedStates = mutableMapOf<String, Parcelable>()

    fun restoreState(targets: Sequence<View>?) {
        targets?.forEach {
            if (it is OneTextInputView) {
                savedStates[it.getKey()]?.let { parcelable ->
                    it.onRestoreInstanceState(parcelable)
                }
            } else if (it is OneInputCheckBox) {
                savedStates[it.key]?.let { parcelable ->
                    it.onRestoreInstanceState(parcelable)
                }
            }
        }
        // Cleared after restoring, even when the sequence is null, so a snapshot is applied at
        // most once.
        savedStates.clear()
    }

    fun saveState(targets: Sequence<View>?) {
        // Clearing first keeps only the latest snapshot. If two views share a key, the later
        // view's state wins.
        savedStates.clear()
        targets?.forEach {
            if (it is OneTextInputView) {
                savedStates[it.getKey()] = it.onSaveInstanceState()
            } else if (it is OneInputCheckBox) {
                savedStates[it.key] = it.onSaveInstanceState()
            }
        }
    }
}
