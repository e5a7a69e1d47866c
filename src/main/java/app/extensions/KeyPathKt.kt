/*
 * Reads a value out of a nested structure of maps, lists and plain objects by following a list of
 * keys one level at a time. A map level takes a key, optionally followed by list indexes in
 * brackets; any other object is read by reflection on a field of that name. lookUp turns a dotted
 * template string into such a key list and runs it against a binding context's variables.
 */
package app.extensions

import logging.Logger

// This regex is used to check if the parameterized path is an array or not
val keyPathRegex: Regex by lazy { Regex("^([a-zA-Z0-9]+)(\\[(\\d+)\\])+$") }

/**
 * Resolves the first key on this object, then calls itself on the result with the remaining keys;
 * an empty path gives null. For example ["user", "tags[1]"] on a map whose "user" holds a map with
 * "tags" = [a, b] returns b.
 */
fun Any.getValueByKeyPath(keyPath: List<String>): Any? {
    if (keyPath.isEmpty()) return null

    val firstKey = keyPath.first()

    // Any failure here, such as a missing field, a wrong cast or an index out of range, is logged
    // and turns the whole lookup into null instead of throwing.
    val fetchedValue = try {
        when (this) {
            is Map<*, *> -> {
                // A key such as "items[0][2]" splits into "items", "0]", "2]", giving the list
                // under "items" and the indexes [0, 2], which are applied one level at a time.
                if (keyPathRegex.matches(firstKey)) {
                    // This is an array (Path contains [n], eg: array[0])
                    val idArray = firstKey.split("[").map { it.removeSubstring("]") }
                    // Drops the list name and keeps the index strings; the regex guarantees at
                    // least one bracket, so idArray always has two or more parts here.
                    val arrayIndexes = idArray.toList().takeLast(idArray.size - 1).map { it.toInt() }

                    val value = this[idArray.first()] as List<*>
                    getNestedValue(value, arrayIndexes)
                } else {
                    // The name before the brackets may hold only letters and digits, so a key such
                    // as "my_list[0]" fails the regex and is looked up whole as a plain map key.
                    this[firstKey]
                }
            }

            else -> this.javaClass.getDeclaredField(firstKey).let {
                // getDeclaredField finds only fields declared by the object's own class, not
                // inherited ones; making it accessible allows private fields to be read.
                it.isAccessible = true
                it[this@getValueByKeyPath]
            }
        }
    } catch (e: Exception) {
        Logger.error(e, "Failed to extract $firstKey from object $this.")
        return null
    }

    // A null value in the middle of the path ends the lookup with null instead of walking further.
    return when {
        keyPath.size == 1 -> fetchedValue // Terminating keyPath
        // Continues with the tail of the path: [a, b, c] goes on with [b, c] against the value
        // found for a.
        fetchedValue != null -> fetchedValue.getValueByKeyPath(keyPath.takeLast(keyPath.size - 1))
        else -> null
    }
}

/**
 * The same lookup for callers that pass the root object first.
 */
@JvmName("getValueByKeyPathOf")
fun getValueByKeyPath(root: Any, keyPath: List<String>): Any? = root.getValueByKeyPath(keyPath)

/**
 * A key present with a null value returns null, not defaultValue.
 */
fun <V> Map<String, V>.getOrDefaultValue(key: String, defaultValue: V): V? =
    if (this.containsKey(key)) this[key] else defaultValue

/**
 * The indexes must not be empty; the key regex guarantees at least one index before this is
 * called.
 */
tailrec fun getNestedValue(rootList: List<*>, indexes: List<Int>): Any? {
    // Each call peels one index: for [0, 2] it takes rootList[0] as a list, then returns element 2
    // of that list.
    if (indexes.size == 1) return rootList[indexes.first()]
    return getNestedValue(rootList[indexes.first()] as List<*>, indexes.takeLast(indexes.size - 1))
}

/**
 * The value at a key path in [bindingContext]'s variables; a `{{ a.b }}` template is read as the
 * key path it wraps. Null when the path does not resolve.
 */
fun lookUp(keyPath: String, bindingContext: tv.accedo.one.core.databinding.BindingContext): Any? =
    bindingContext.variables.getValueByKeyPath(keyPath.replace("{{", "").replace("}}", "").trim().split("."))
