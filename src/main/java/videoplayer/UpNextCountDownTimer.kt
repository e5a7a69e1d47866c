/*
 * Rebuilds a platform CountDownTimer from remainingMs on every resume; the timer ticks each second
 * and writes the rounded-up seconds to the text view. remainingMs is the only lasting state: start
 * sets it, each tick lowers it, and finish and cancel set it to zero. Because resume returns at
 * once while it is zero, the finish listener fires at most once per start, and start(0, item)
 * never fires it.
 */
package videoplayer

import android.os.CountDownTimer
import android.widget.TextView
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.ContentItem

/**
 * The countdown of the binge-watching overlay and of the up-next list: shows the seconds left in
 * [textView] through the translation [labelKey] (bound to the next item, count = seconds left),
 * and calls the finish listener at zero. pause() keeps the time left, resume() goes on from it,
 * cancel() drops it.
 */
class UpNextCountDownTimer(private val textView: TextView, private val labelKey: String) {
    private var onFinished: (() -> Unit)? = null
    private var item: ContentItem? = null
    private var remainingMs = 0L
    private var timer: CountDownTimer? = null

    fun setOnFinished(listener: () -> Unit) {
        onFinished = listener
    }

    fun setOnCountDownFinished(listener: () -> Unit) = setOnFinished(listener)

    fun start(seconds: Int, item: ContentItem) {
        this.item = item
        remainingMs = seconds * 1000L
        resume()
    }

    fun resume() {
        if (remainingMs <= 0L) return
        timer?.cancel()
        showSeconds(remainingMs)
        timer = object : CountDownTimer(remainingMs, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // pause() keeps the value from this last tick, so a resumed countdown restarts
                // from it.
                remainingMs = millisUntilFinished
                showSeconds(millisUntilFinished)
            }

            override fun onFinish() {
                remainingMs = 0L
                timer = null
                onFinished?.invoke()
            }
        }.start()
    }

    fun pause() {
        timer?.cancel()
        timer = null
    }

    fun cancel() {
        pause()
        remainingMs = 0L
    }

    private fun showSeconds(millis: Long) {
        // Rounding up keeps the label at 1 or more while time is left: 2500 ms shows 3 and 1 ms
        // shows 1.
        val seconds = ((millis + 999L) / 1000L).toInt()
        val context = item?.let { DefaultBindingElement.plusElement(it) } ?: DefaultBindingElement
        textView.text = context.translate(labelKey, count = seconds)
    }
}
