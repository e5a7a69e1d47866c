package app.ui.extensions

import android.text.SpannableString
import android.text.style.URLSpan
import android.widget.TextView

/**
 * Replaces the URL spans in the text of a TextView with spans that have no underline.
 */
object LinkSpanUtils {
    @JvmStatic
    fun TextView.replaceLinkSpans(textView: TextView) {
        // The copy lets spans be swapped without touching the original text; the receiver is never
        // read, only [textView].
        SpannableString(textView.text).also {
            it.getSpans(0, it.length, URLSpan::class.java).forEach { span ->
                val start = it.getSpanStart(span)
                val end = it.getSpanEnd(span)
                it.removeSpan(span)
                // Start and end are read before removal, because a removed span no longer reports
                // its range.
                it.setSpan(NoUnderlineUrlSpan(span.url), start, end, 0)
            }
            textView.text = it
        }
    }
}
