/*
 * Renders markdown into a text view with Markwon and routes link taps to a navigation listener.
 * The listener can be assigned at any time before a tap. One specific internal link becomes an
 * internal navigation action, and every other link becomes an external-link action. The view is
 * focusable only when the parsed text contains links, and gaining focus sends a synthetic D-pad
 * right press to the view.
 */
package tv.accedo.one.app.customview.textinput

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatTextView
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import logging.Logger
import app.ui.extensions.usePluginWithConfig
import app.navigation.NavigationListener
import tv.accedo.one.core.model.OneActionNavigateExternalLink
import tv.accedo.one.core.model.OneActionNavigateInternal

class OneMarkdownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    var navigationListener: NavigationListener? = null

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        // Simulate a DPAD right key press when focus is gained
        if (focused) {
            // A down and up pair is dispatched so the key handling sees one complete press.
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        }
    }

    fun setMarkdown(markdown: String) {
        // A new Markwon instance is built on every call, with the custom link resolver added after
        // the shared plugin configuration.
        val markwon = Markwon.builder(context)
            .usePluginWithConfig()
            .usePlugin(object : AbstractMarkwonPlugin() {
                override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                    builder.linkResolver { _, link ->
                        val navigationListener = navigationListener

                        if (navigationListener == null) {
                            Logger.log("No navigation listener to be attached to OneMarkdownTextView. Skipping navigation.")
                            return@linkResolver
                        } else if (link == "accedooneca:TERMS_AND_CONDITIONS") {
                            navigationListener.handleAction(OneActionNavigateInternal.instance("TERMS_AND_CONDITIONS"))
                        } else {
                            navigationListener.handleAction(OneActionNavigateExternalLink.instance(link))
                        }
                    }
                }
            })
            .build()

        val text = markwon.toMarkdown(markdown)
        markwon.setParsedMarkdown(this, text)

        // Link spans in the parsed text decide focusability. Text without links cannot take focus,
        // so D-pad navigation passes over it.
        val spans = text.getSpans(0, text.length, io.noties.markwon.core.spans.LinkSpan::class.java)
        if (spans.isEmpty()) {
            isFocusable = false
        } else {
            isFocusable = true
        }
    }
}
