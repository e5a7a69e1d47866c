/*
 * Tracks which translation namespaces were loaded for each locale, so that they can be wiped
 * later. clear loads "{}" over every recorded namespace and switches the filter's locale;
 * addNamespace records a namespace and loads it. Both methods lock the object, so the records and
 * the filter stay in step.
 */
package app.translations

import translate.TranslateFilter

/**
 * The translations the translate filter looks up: namespaces loaded per locale, the locale last
 * loaded being the one in use.
 */
object TranslationStore {
    private val namespaces = mutableMapOf<String, MutableSet<String>>()

    /** Empties the locale's namespaces and makes it the locale translations are looked up in. */
    @Synchronized
    fun clear(locale: String) {
        namespaces.remove(locale)?.forEach { TranslateFilter.addTranslations(locale, it, "{}") }
        TranslateFilter.changeLocale(locale)
    }

    @Synchronized
    fun addNamespace(locale: String, namespace: String, json: String) {
        namespaces.getOrPut(locale) { mutableSetOf() }.add(namespace)
        TranslateFilter.addTranslations(locale, namespace, json)
    }
}
