@file:JvmName("PageTemplateKt")

package tv.accedo.one.core.model.components.template

import tk.DictionaryElement
import tk.ElementFactory

/**
 * Wraps the page properties, plus the page id, into a bindable "page" element.
 */
fun PageTemplate?.toBindable(): DictionaryElement =
    ElementFactory.create("page", this?.properties?.plus("id" to this.id) ?: emptyMap<String, Any>())
