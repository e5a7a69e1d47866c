/*
 * Translations model that keeps every top-level namespace as a parsed map plus its raw JSON text,
 * and exposes only the default namespace as the dictionary.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import tk.DictionaryElement

@Serializable(OneTranslationsSerializer::class)
data class OneTranslations(
    val translations: Map<String, Any> = emptyMap(),
    @Transient
    val jsonByNamespace: Map<String, String> = emptyMap()
) : DictionaryElement {
    override val rootKey = DEFAULT_NAMESPACE
    /**
     * When the JSON has no translations key, this falls back to an empty map, so dictionary is
     * never null.
     */
    override val dictionary: Any = translations[DEFAULT_NAMESPACE] ?: emptyMap<String, Any>()

    companion object {
        const val DEFAULT_NAMESPACE = "translations"
    }
}
