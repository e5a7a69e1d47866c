/*
 * Stand-in for i18next-android (com.i18next:i18next-android), which no registry here serves.
 * A small working translator with only the members the app calls: translations loaded as JSON per
 * language and namespace, key lookup with nesting ("a.b.c", "namespace:key"), a fallback language,
 * "_plural" keys for counts other than one, interpolation of prefix-name-suffix placeholders and a
 * default value for a missing key.
 */
package com.i18next.android

import org.json.JSONObject

class I18Next private constructor() {

    class Options {
        var language: String = "en"
        var fallbackLanguage: String = "en"
        var defaultNamespace: String = "translation"
        var interpolationPrefix: String = "__"
        var interpolationSuffix: String = "__"
        var debugMode: Boolean = false
    }

    /** Adds one namespace of one language: `loader().lang(l).namespace(ns).from(json).load()`. */
    inner class Loader {
        private var lang = options.language
        private var namespace = options.defaultNamespace
        private var json = "{}"

        fun lang(lang: String) = apply { this.lang = lang }
        fun namespace(namespace: String) = apply { this.namespace = namespace }
        fun from(json: String) = apply { this.json = json }
        fun load() {
            synchronized(resources) {
                resources.getOrPut(lang.lowercase()) { mutableMapOf() }[namespace] = JSONObject(json)
            }
        }
    }

    private val options = Options()
    private val resources = mutableMapOf<String, MutableMap<String, JSONObject>>()

    fun getOptions() = options

    fun loader() = Loader()

    /** The translation of [key], or the default value (else the key) when no language holds it. */
    fun t(key: String, vararg operations: Operation): String {
        val ops = operations.flatMap { if (it is Operation.MultiPostProcessing) it.operations.toList() else listOf(it) }
        val count = ops.filterIsInstance<Operation.Plural>().firstOrNull()?.count
        // Looked up by name, later maps first, rather than copied: the caller's maps may be shared.
        val values = ops.filterIsInstance<Operation.Interpolation>().map { it.values } +
            listOfNotNull(count?.let { mapOf("count" to it) })
        val text = (if (count != null && count != 1) find("${key}_plural") else null)
            ?: find(key)
            ?: ops.filterIsInstance<Operation.DefaultValue>().firstOrNull()?.value
            ?: key
        return interpolate(text, values)
    }

    private fun find(key: String): String? {
        val namespace = if (key.contains(':')) key.substringBefore(':') else options.defaultNamespace
        val path = key.substringAfter(':').split('.')
        return synchronized(resources) {
            listOf(options.language, options.fallbackLanguage).asSequence()
                .mapNotNull { resources[it.lowercase()]?.get(namespace) }
                .mapNotNull { root ->
                    path.dropLast(1).fold(root as JSONObject?) { node, part -> node?.optJSONObject(part) }
                        ?.opt(path.last()) as? String
                }
                .firstOrNull()
        }
    }

    private fun interpolate(text: String, values: List<Map<String, Any?>>): String {
        val pattern = Regex(Regex.escape(options.interpolationPrefix) + "\\s*([\\w.]+?)\\s*" + Regex.escape(options.interpolationSuffix))
        return pattern.replace(text) { match ->
            val path = match.groupValues[1].split('.')
            val value = path.drop(1).fold(values.lastOrNull { it.containsKey(path[0]) }?.get(path[0])) { node, part -> (node as? Map<*, *>)?.get(part) }
            value?.toString() ?: match.value
        }
    }

    companion object {
        private val instance = I18Next()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** What a translation call applies to the text it finds. */
sealed class Operation {
    class Interpolation(val values: Map<String, Any?>) : Operation()
    class Plural(val count: Int) : Operation()
    class DefaultValue(val value: String) : Operation()
    class MultiPostProcessing(vararg val operations: Operation) : Operation()
}
