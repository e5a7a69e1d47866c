package app.ui.extensions

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonSpansFactory
import markdown.NetworkFetcher

fun Markwon.Builder.usePluginWithConfig(): Markwon.Builder = usePlugin(object : AbstractMarkwonPlugin() {
    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // The replacement factory is only installed when NetworkFetcher spans are already
        // registered, so other setups are left as they are.
        val networkFetcherComponent = builder.getFactory(NetworkFetcher::class.java)
        if (networkFetcherComponent != null) {
            // Spans for NetworkFetcher nodes become NoUnderlineStyle in place of the earlier
            // factory's spans.
            builder.setFactory(NetworkFetcher::class.java) { _, _ ->
                NoUnderlineStyle()
            }
        }
    }
})
