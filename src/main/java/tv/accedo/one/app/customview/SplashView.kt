package tv.accedo.one.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import com.farmjournalradio.my.farm.radio.R
import app.extensions.ViewUtils
import app.extensions.findActivity

class SplashView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private class DismissRunnable(private val view: SplashView) : Runnable {
        override fun run() {
            view.isVisible = false
            view.alpha = 0f
            view.onDismiss?.invoke()
        }
    }

    private val progressBarLazy = lazy { findViewById<ProgressBar>(R.id.splash_progressBar) }

    val progressBar: ProgressBar
        get() = progressBarLazy.value

    /** Called when the view is dismissed. */
    var onDismiss: (() -> Unit)? = null

    private val fadeOutRunnable = Runnable {
        // The fade lasts 500 ms; DismissRunnable then hides the view, clears alpha and calls
        // onDismiss.
        animate().setDuration(500).withEndAction(DismissRunnable(this)).alpha(0f)
    }

    init {
        ViewUtils.inflateView(context, R.layout.splash_view, this, true)

        setBackgroundResource(R.color.splashScreenBackground)
        DrawableCompat.setTint(progressBar.progressDrawable, ViewUtils.resolveColor(context, R.color.splashScreenForeground))
    }

    /**
     * Fade out view after [delay] in milliseconds.
     *
     * Use delay 0 to hide immediately and trigger [onDismiss] event immediately.
     *
     * [onDismiss] will also be triggered after the fade out animation.
     */
    fun fadeOut(delay: Long) {
        // Does nothing when already hidden, so onDismiss does not fire twice.
        if (isVisible()) {
            if (delay == 0L) {
                isVisible = false
                alpha = 0f
                onDismiss?.invoke()
            } else {
                postDelayed(fadeOutRunnable, delay)
            }
        }
    }

    /**
     * Checks if [SplashView] is currently visible for the user.
     */
    fun isVisible(): Boolean {
        // Visibility is judged by the inner splash_view child, not this layout; a missing child
        // counts as not visible.
        return findViewById<View>(R.id.splash_view)?.run {
            isVisible && alpha > 0f
        } == true
    }

    /**
     * Un-hide the [SplashView].
     */
    fun show() {
        // Cancels a pending or running fade, so it does not undo the show.
        removeCallbacks(fadeOutRunnable)
        animate().cancel()
        animation?.cancel()
        alpha = 1f
        isVisible = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Sets the window background when attached, so pageBackground shows once the splash fades.
        context.findActivity()?.window?.setBackgroundDrawableResource(R.color.pageBackground)
    }
}
