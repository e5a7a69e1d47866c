/*
 * Contract for a serializable dictionary with a root key, plus helpers that read a list entry by
 * index or a map entry by key, returning null for any other shape.
 */
package tk

import java.io.Serializable
import app.extensions.getOrDefaultValue

interface DictionaryElement : Serializable {

    val dictionary: Any?

    val rootKey: String

    fun getIndexed(obj: Any?, index: Int): Any? {
        return if (obj is List<*>) obj.getOrNull(index) else null
    }

    fun getKeyed(obj: Any?, key: String): Any? {
        @Suppress("UNCHECKED_CAST")
        return if (obj is Map<*, *>) (obj as Map<String, Any?>).getOrDefaultValue(key, null) else null
    }
}
