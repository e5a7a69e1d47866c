/*
 * Holds a map of named dictionaries and resolves binding expressions against it, either by a
 * direct dotted-key lookup or by rendering a Liquid template. Each element's dictionary is stored
 * under its rootKey. The plus operators and plusElement/plusContext build a new context from a
 * copy of this map and merge into that, so the receiver's map is left as it was. The companion
 * registers the date pattern and the Liquid filters once, before any parser is built.
 */
package tv.accedo.one.core.databinding

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import tk.DictionaryElement
import filters.PropertySelectorFilter
import filters.PropertySelectorListFilter
import translate.TranslateFilter
import java.io.Serializable
import logging.Logger
import com.i18next.android.Operation
import liqp.TemplateParser
import liqp.filters.Date
import liqp.filters.Filter
import app.extensions.createIsoFormat
import app.extensions.getValueByKeyPath
import app.extensions.BindingLookups
import app.extensions.BindingLookups.mergeContext
import app.extensions.BindingLookups.mergeDictionaryElement

@Suppress("MemberVisibilityCanBePrivate")
open class BindingContext(vararg elements: DictionaryElement?) : Serializable {
    /**
     * Built per instance from the companion's filter list as it stands at that moment, so filters
     * added later reach only contexts created afterwards.
     */
    val liquidSettings: TemplateParser = TemplateParser.Builder()
        .withObjectMapper(ObjectMapper().configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false))
        .apply { filters.forEach { withFilter(it) } }
        .build()

    val variables: MutableMap<String, Any?> = mutableMapOf()

    init {
        // Null elements are skipped, and a later element with the same rootKey replaces an earlier
        // one.
        elements.forEach { it?.let { variables[it.rootKey] = it.dictionary } }
    }

    constructor(map: Map<String, Any?>): this() {
        // Under the merges' lock, so a shared map is not copied while it is merged into.
        synchronized(BindingLookups) { variables.putAll(map) }
    }

    /**
     * Text without '{' comes back unchanged without parsing; any exception in lookup or rendering
     * yields defaultValue.
     */
    fun evaluate(expression: String, defaultValue: String = ""): String =
        @Suppress("SameParameterValue")
        if (expression.contains('{')) {
            try {
                // For example, "{{ user.name }}" becomes key "user.name", path ["user", "name"],
                // and a missing value gives "". Keys with other characters, such as an underscore,
                // go through Liquid.
                if (PLACEHOLDER_PATTERN.matches(expression)) {
                    // If the string matches {{ lookup.key }} then ignore liquid
                    val key = expression.replace("{{", "").replace("}}", "").trim()
                    val keyValue =
                        if (key.contains("{{")) evaluate(key)
                        else key
                    variables.getValueByKeyPath(keyValue.split("."))?.toString() ?: ""
                } else {
                    liquidSettings.parse(expression)
                        .renderUnguarded(variables)
                }
            } catch (ex: Exception) {
                Logger.warn("Failed to evaluate liquid expression '$expression'. Returning default value of '$defaultValue'.")
                defaultValue
            }
        } else expression

    /** The value at the dotted [keyPath], or null when it is missing or not a [T]. */
    inline fun <reified T> resolveValue(keyPath: String): T? = variables.getValueByKeyPath(keyPath.split(".")) as? T

    /**
     * The new context gets a shallow copy of the top-level entries, so nested maps are still
     * shared with this one.
     */
    fun <T : DictionaryElement> plusElement(element: T) =
        BindingContext(variables).mergeDictionaryElement(element)

    fun <T : BindingContext> plusContext(bindingContext: T) =
        BindingContext(variables).mergeContext(bindingContext)

    operator fun plus(element: DictionaryElement?) = BindingContext(variables).mergeDictionaryElement(element)

    operator fun plus(bindingContext: BindingContext?) = BindingContext(variables).mergeContext(bindingContext)

    /**
     * Bindings in [key] are evaluated first, so "{{ a.b }}" gives the bound value; the result is
     * then looked up in the translations, with the variables for interpolation.
     */
    fun translate(
        key: String,
        fallback: String? = null,
        count: Int = 1
    ): String {
        val resolvedKey = evaluate(key)
        return TranslateFilter.getI18Next().t(
            resolvedKey,
            Operation.MultiPostProcessing(
                Operation.Interpolation(variables),
                Operation.Plural(count),
                Operation.DefaultValue(fallback ?: resolvedKey)
            )
        )
    }

    @Synchronized
    override fun toString(): String {
        return variables.toString()
    }

    companion object {
        /**
         * Whole string must be one placeholder holding only letters, digits and dots, with
         * optional surrounding whitespace.
         */
        private val PLACEHOLDER_PATTERN = Regex("^\\s*\\{\\{\\s*[a-zA-Z0-9.]*\\s*\\}\\}\\s*$")
        private val filters = mutableListOf<Filter>()

        init {
            Date.addDatePattern(createIsoFormat().toPattern())
            filters.add(TranslateFilter())
            // Each further call to registerFilters appends another pair of the same filters to the
            // list.
            registerFilters()
        }

        /**
         * Registers the property selector [Filter]s.
         */
        fun registerFilters() {
            filters.add(PropertySelectorFilter())
            filters.add(PropertySelectorListFilter())
        }
    }
}
