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
            // Spans for link nodes become NoUnderlineStyle in place of the earlier
            // factory's spans.
            builder.setFactory(Link::class.java) { _, _ ->
                NoUnderlineStyle()
            }
        }
    }
})
