/*
 * A banner that starts hidden and shows an exception message with fixed exception colors and an
 * optional dimming overlay that swallows taps. It can appear instantly or by sliding down from
 * above its own top edge, and it can disappear instantly or by sliding up and then going GONE.
 * showException can schedule an auto-hide coroutine; the job is kept in exceptionJob and cancelled
 * at the start of the next showException, so an old timer never hides a newer message.
 */
package tv.accedo.one.app.customview

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.farmjournalradio.my.farm.radio.R
import app.databinding.BannerBinding
import app.extensions.onMeasured
import app.extensions.getColor
import app.extensions.ViewUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.style.findLifecycleOwner

open class BannerView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStylesRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStylesRes) {
    // Inflated into this view and attached in init, so it is ready before any public method runs.
    val binding: BannerBinding

    // The pending auto-hide from the latest showException. It is null when no delay was requested
    // or no lifecycle owner was found.
    private var exceptionJob: Job? = null

    init {
        binding = BannerBinding.inflate(ViewUtils.getLayoutInflater(context), this, true).apply {
            // The banner stays GONE until showException or one of the animate methods makes it
            // visible.
            this@BannerView.visibility = View.GONE
            container.setBackgroundColor(ViewUtils.getColor(this@BannerView, R.color.dialogOverlayBackground))
            background.setBackgroundColor(ViewUtils.getColor(this@BannerView, R.color.bannerExceptionBackground))
            messageView.setTextColor(ViewUtils.getColor(this@BannerView, R.color.bannerExceptionForeground))
            // Closing hides the banner without animation. showException later hides this button
            // and removes the listener.
            closeButton.setOnClickListener {
                onCloseClick(it)
            }
        }
    }

    private fun onCloseClick(view: View) {
        visibility = View.GONE
    }

    // The default duration is the platform's medium animation time. The view is forced visible at
    // translation 0, so the slide always starts from the resting position.
    @JvmOverloads
    fun animateHide(
        startDelay: Long = 0,
        duration: Long = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    ) {
        visibility = View.VISIBLE
        translationY = 0f
        animate().apply {
            interpolator = FastOutSlowInInterpolator()
            // The old listener is cleared before cancel(), so cancelling a running animation does
            // not fire that listener's cancel handler.
            setListener(null)
            cancel()
            this@apply.startDelay = startDelay
            this@apply.duration = duration

            setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // The end and cancel handlers both set GONE and detach the listener, so the banner
                // ends hidden however the slide stops.
                override fun onAnimationEnd(animation: Animator) {
                    this@BannerView.visibility = View.GONE
                    setListener(null)
                }

                override fun onAnimationCancel(animation: Animator) {
                    this@BannerView.visibility = View.GONE
                    setListener(null)
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })

            // The banner slides up by its own height; for example, a 120 px banner moves from 0 to
            // -120 and is then set GONE.
            translationY(-measuredHeight.toFloat())
        }
    }

    // Visibility is set first so the view gets measured. The slide waits for onMeasured, because
    // measuredHeight can still be 0 right after leaving GONE.
    @JvmOverloads
    fun animateShow(
        startDelay: Long = 0,
        duration: Long = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    ) {
        visibility = View.VISIBLE
        onMeasured {
            translationY = -measuredHeight.toFloat()
            animate().apply {
                interpolator = FastOutSlowInInterpolator()
                // Clearing the listener before cancel() keeps a running hide animation from
                // setting the banner GONE partway through this show.
                setListener(null)
                cancel()
                this@apply.startDelay = startDelay
                this@apply.duration = duration
                // No listener is attached, so the banner stays VISIBLE at translation 0 once it
                // arrives.
                translationY(0f)
            }
        }
    }

    @JvmOverloads
    fun hide(animated: Boolean = false) {
        if (animated) {
            animateHide()
        } else {
            visibility = View.GONE
        }
    }

    // With the overlay on, the container is tinted and clickable so it consumes taps meant for
    // views below. With it off, the container has no background and lets taps through. The
    // expression returns the binding.
    fun applyOverlay(visible: Boolean) = binding.apply {
        if (visible) {
            container.setBackgroundColor(ViewUtils.getColor(this@BannerView, R.color.dialogOverlayBackground))
            container.isClickable = true
        } else {
            container.background = null
            container.isClickable = false
        }
    }

    private fun setShown(animated: Boolean) {
        if (animated) {
            animateShow()
        } else {
            visibility = View.VISIBLE
        }
    }

    // An autoHideDelay of 0 or less leaves the banner up until something else hides it.
    @JvmOverloads
    fun showException(text: String, overlay: Boolean, animated: Boolean = false, autoHideDelay: Long = 0) {
        // Cancelling first stops an earlier auto-hide from removing the message shown here.
        exceptionJob?.cancel()
        applyOverlay(overlay)
        binding.apply {
            // Colors are set again on each call, so whatever another caller changed on the binding
            // is reset for the exception style.
            background.setBackgroundColor(ViewUtils.getColor(this@BannerView, R.color.bannerExceptionBackground))
            messageView.setTextColor(ViewUtils.getColor(this@BannerView, R.color.bannerExceptionForeground))
            messageView.text = text

            // The exception banner has no close button; it goes away only through hide, the
            // auto-hide or the animate methods.
            closeButton.visibility = View.GONE
            closeButton.setOnClickListener(null)
        }

        setShown(animated)

        if (autoHideDelay > 0) {
            // If findLifecycleOwner returns null, nothing is scheduled and exceptionJob becomes
            // null.
            exceptionJob = findLifecycleOwner()?.launch {
                delay(autoHideDelay)
                // Hides with the same animated flag used for showing.
                hide(animated)
            }
        }
    }
}
