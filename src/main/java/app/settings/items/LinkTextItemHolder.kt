package app.settings.items

import android.text.Spannable
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.ViewGroup
import app.databinding.MarkdownItemBinding
import app.extensions.ViewUtils
import app.ui.extensions.LinkSpanUtils
import app.ui.style.ButtonStyles
import com.farmjournalradio.my.farm.radio.R
import io.noties.markwon.Markwon
import moreitems.MoreItemViewHolder
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

/**
 * Markdown text item with an optional title.
 *
 * @property binding Binding for markdown text item.
 */
class LinkTextItemHolder(
	parent: ViewGroup,
	private val binding: MarkdownItemBinding = MarkdownItemBinding.inflate(ViewUtils.getLayoutInflater(parent.context), parent, false),
) : MoreItemViewHolder(parent, binding.root) {

	init {
        val colorPageParagraph = ButtonStyles.getViewHolderColor(this, R.color.pageParagraphForeground)

		binding.titleView?.setTextColor(colorPageParagraph)
		binding.textView?.setTextColor(colorPageParagraph)
	}

	override fun bind(item: MoreItem, bindingContext: BindingContext) {
        binding.titleView?.text = bindingContext.translate(item.title)

        val textView = binding.textView
        // A missing text renders as an empty view rather than keeping the previous item's content.
        val markdown = item.text ?: ""
        Markwon.create(itemView.context).setMarkdown(textView, markdown)
        // Linkify runs after Markwon so plain URLs left as text by the markdown also become links.
        // It drops the links already in the text, so the markdown's own links are put back after it.
        val markdownLinks = (textView.text as? Spanned)?.let { text ->
            text.getSpans(0, text.length, URLSpan::class.java).map { Triple(it, text.getSpanStart(it), text.getSpanEnd(it)) }
        }.orEmpty()
        Linkify.addLinks(textView, Linkify.ALL)
        (textView.text as? Spannable)?.let { text -> markdownLinks.forEach { (span, start, end) -> text.setSpan(span, start, end, 0) } }
        // Link spans are rewritten after both passes so every link, markdown or linkified, gets
        // the same handling.
        with(LinkSpanUtils) { textView.replaceLinkSpans(textView) }

        // Now customize the style of the spans
        val compatTextColor = ViewUtils.getColorCompat(textView.context, R.color.pageLinkForeground)
        // Link colour is set last, after the spans are final.
        textView.setLinkTextColor(compatTextColor)
    }
}
