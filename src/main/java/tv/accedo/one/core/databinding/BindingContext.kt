package tv.accedo.one.core.databinding

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import tk.DictionaryElement
import filters.PropertySelectorFilter
import filters.PropertySelectorListFilter
import filters.UrlParameterFilter
import java.io.Serializable
import logging.Logger
import tv.accedo.one.liquid.liqp7.ParseSettings
import tv.accedo.one.liquid.liqp7.Template
import tv.accedo.one.liquid.liqp7.filters.Filter
import tv.accedo.one.liquid.liqp7.filters.date.DatePatterns
import utils.createIsoFormat
import utils.getValueByKeyPath
import utils.mergeContext
import utils.mergeDictionaryElement

@Suppress("MemberVisibilityCanBePrivate")
open class BindingContext(vararg elements: DictionaryElement?) : Serializable {
    val liquidSettings = ParseSettings.Builder()
        .withMapper(ObjectMapper().configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false))
        .build()

    val variables: MutableMap<String, Any?> = mutableMapOf()

    init {
        elements.forEach { it?.let { variables[it.rootKey] = it.dictionary } }
    }

    /**
     * A copy of the given map goes into a fresh context, so the plus functions never change this
     * instance's variables.
     */
    constructor(map: Map<String, Any?>): this() {
        variables.putAll(map)
    }

    /**
     * Strings with no '{' come back unchanged. On any evaluation failure defaultValue is returned,
     * which is empty unless one is given.
     */
    fun evaluate(expression: String, defaultValue: String = ""): String =
        @Suppress("SameParameterValue")
        if (expression.contains('{')) {
            try {
                // A bare {{ a.b }} is resolved by key-path lookup, giving "" when the key is
                // absent or null, and the liquid engine is bypassed. Anything else is rendered as
                // a liquid template.
                if (PLACEHOLDER_PATTERN.matches(expression)) {
                    // If the string matches {{ lookup.key }} then ignore liquid
                    val key = expression.replace("{{", "").replace("}}", "").trim()
                    val keyValue =
                        if (key.contains("{{")) evaluate(key)
                        else key
                    variables.getValueByKeyPath(keyValue.split("."))?.toString() ?: ""
                } else {
                    Template.parse(expression, liquidSettings)
                        .renderUnguarded(variables)
                }
            } catch (ex: Exception) {
                Logger.warn("Failed to evaluate liquid expression '$expression'. Returning default value of '$defaultValue'.")
                defaultValue
            }
        } else expression

    fun <T : DictionaryElement> plusElement(element: T) =
        mergeDictionaryElement(BindingContext(variables), element)

    fun <T : BindingContext> plusContext(bindingContext: T) =
        mergeContext(BindingContext(variables), bindingContext)

    fun tr(
        key: String,
        default: String = key,
        count: Int = 1
    ): String {
        return UrlParameterFilter.i18Next.s(
            key,
            com.i18next.android.a_2.c_2(
                com.i18next.android.a_2.b_2(variables),
                com.i18next.android.a_2.d_2(count),
                com.i18next.android.a_2.a_3(default)
            )
        )
    }

    @Synchronized
    override fun toString(): String {
        return variables.toString()
    }

    companion object {
        /**
         * Allows only letters, digits and dots inside a single pair of braces, with optional
         * surrounding whitespace.
         */
        private val PLACEHOLDER_PATTERN = Regex("^\\s*\\{\\{\\s*[a-zA-Z0-9.]*\\s*\\}\\}\\s*$")
        /**
         * Runs once when the class loads, so the date pattern and filters are registered before
         * any template is parsed.
         */
        init {
            DatePatterns.addDatePattern(createIsoFormat())
            Filter.registerFilter(UrlParameterFilter())
            registerFilters()
        }

        /**
         * Registers the property selector [Filter]s.
         */
        fun registerFilters() {
            Filter.registerFilter(PropertySelectorFilter())
            Filter.registerFilter(PropertySelectorListFilter())
        }
    }
}
