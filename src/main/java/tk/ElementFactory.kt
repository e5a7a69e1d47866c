/*
 * Builds anonymous DictionaryElements, substituting an empty map for a null dictionary, and wraps
 * elements, nulls included, into a BindingContext.
 */
package tk

import tv.accedo.one.core.databinding.BindingContext

object ElementFactory {

    fun create(rootKey: String, dictionary: Any?) = object : DictionaryElement {
        override val dictionary = if (dictionary == null) emptyMap<Any, Any>() else dictionary
        override val rootKey = rootKey
    }

    fun createContext(vararg elements: DictionaryElement?): BindingContext {
        return BindingContext(*elements)
    }
}
