package app.ui.extensions

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonSpansFactory
import org.commonmark.node.Link

fun Markwon.Builder.usePluginWithConfig(): Markwon.Builder = usePlugin(object : AbstractMarkwonPlugin() {
    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // The replacement factory is only installed when link spans are already
        // registered, so other setups are left as they are.
        val networkFetcherComponent = builder.getFactory(Link::class.java)
        if (networkFetcherComponent != null) {
            // Link nodes keep the earlier factory's spans (clickable links) and get
            // NoUnderlineStyle on top.
            builder.appendFactory(Link::class.java) { _, _ ->
                NoUnderlineStyle()
            }
        }
    }
})
