/*
 * Wraps an image view as a plain function; invoking it, or calling hide(), makes the view gone.
 */
package tv.accedo.one.app.customview

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible

class HideViewAction(private val view: AppCompatImageView) : () -> Unit {
    fun hide() {
        view.isVisible = false
    }

    override fun invoke() {
        hide()
    }
}
