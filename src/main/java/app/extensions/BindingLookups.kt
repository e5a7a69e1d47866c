/*
 * Reads typed values out of a BindingContext's variables and merges new data into them. Each
 * getter splits a key path on dots, first passing it to evaluate when it contains "{{", and looks
 * up the segments with getValueByKeyPath. Most getters catch a failed lookup, cast or parse and
 * return a default instead of throwing. The two merge methods rewrite variables under one lock and
 * use deepMerge for nested maps.
 */
package app.extensions

import android.graphics.Color
import tk.DictionaryElement
import tk.KeyPathException
import tk.KeyedElement
import logging.Logger
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.Theme

/**
 * Holds no state; its instance is the monitor both merge methods lock on.
 */
object BindingLookups {
    /**
     * Merges [target] into a copy of [source]. Entries that are maps on both
     * sides are merged recursively; otherwise the value of [target] wins.
     * If either map is a [KeyedElement], [target] is returned as is.
     */
    fun deepMerge(
        source: Map<String, Any?>,
        target: Map<String, Any?>,
    ): Map<String, Any?> =
        if (source is KeyedElement || target is KeyedElement) {
            // No copy is made: the caller gets the target instance itself.
            target
        } else
            source.toMutableMap().apply {
                // Each target entry overwrites the copy, and keys found only in source survive.
                // Example: source {a:{x:1,y:2}, b:1} and target {a:{y:3}, b:{z:1}} give
                // {a:{x:1,y:3}, b:{z:1}}. Here a is a map on both sides and is merged, while b is
                // not a map in source, so target's value replaces it.
                target.forEach { (key, value) ->
                    this[key] = when (val sourceMap = source[key] as? Map<String, Any?>) {
                        null -> value
                        else -> when (val targetMap = target[key] as? Map<String, Any?>) {
                            // A map in source facing a non-map or null in target is replaced, so a
                            // null target value erases a nested map.
                            null -> value
                            else -> deepMerge(
                                source = sourceMap,
                                target = targetMap,
                            )
                        }
                    }
                }
            }

    /**
     * Expects a list at the path and reads the "blurhash" string of its first element. An empty
     * list or a null first element gives null without a warning. A non-list value, a non-map first
     * element or a non-string blurhash is caught and gives null with a warning.
     */
    fun BindingContext.getBlurhash(
        keyPath: String,
    ): String? {
        var string: String?
        try {
            // The path as written is used unless it holds a template, in which case the evaluated
            // result is split on dots instead.
            string = keyPath
            if (keyPath.contains("{{")) {
                string = evaluate(keyPath)
            }
            string = (
                getValueByKeyPath(
                    this.variables,
                    string
                        .split("."),
                )
                    as? List<*>
                    ?: throw KeyPathException("KeyPath lookup for path '$keyPath' has failed.")
            ).firstOrNull()?.let {
                (it as Map<String, Any?>).get("blurhash") as String?
            }
        } catch (e: Exception) {
            string = null
            Logger.instance.warn("KeyPath lookup for path '$keyPath' has failed for blurhash string.")
        }
        return string
    }

    /**
     * Parses the string at the path with Color.parseColor, so "#FF0000" gives 0xFFFF0000. A
     * non-string value, or a string that parseColor rejects, leaves intColor at 0, the value of
     * Color.TRANSPARENT.
     */
    fun BindingContext.getColorValue(
        keyPath: String,
    ): Int {
        var intColor = 0
        try {
            intColor = Color.parseColor(
                (
                    getValueByKeyPath(
                        this.variables,
                        when {
                            keyPath.contains("{{") -> this
                                .evaluate(keyPath)

                            else -> keyPath
                        }.split("."),
                    )
                    as? String
                    ?: throw KeyPathException("KeyPath lookup for path '$keyPath' has failed.")
                    ),
            )
        } catch (_: Exception) {
            Logger.instance.warn("KeyPath lookup for path '$keyPath' has failed during color parsing.")
        }
        return intColor
    }

    fun BindingContext.getColorMap(): Map<String, Int> {
        val defColorMap = emptyMap<String, Int>()
        val colorMapString = "colorMap"
        // The literal never contains "{{", so the lookup always uses the single segment
        // ["colorMap"]. The cast checks only that the value is a Map, not that its keys and values
        // are String and Int. Any other value gives an empty map.
        return (
            getValueByKeyPath(
                variables,
                when {
                    "colorMap".contains("{{") ->
                        evaluate(colorMapString)

                    else -> colorMapString
                }.split("."),
            )
                as? Map<String, Int>
            ) ?: defColorMap
    }

    /**
     * Takes the part before "x" of the evaluated platform.resolution, so "1920x1080" gives 1920. A
     * non-numeric part throws NumberFormatException and gives 0.
     */
    fun BindingContext.getScreenWidth(): Int =
        try {
            evaluate("{{platform.resolution}}")
                .substringBefore("x")
                .toInt()
        } catch (_: Exception) {
            0
        }

    /**
     * Takes the part after "x", so "1920x1080" gives 1080.
     */
    fun BindingContext.getScreenHeight(): Int =
        try {
            evaluate("{{platform.resolution}}")
                .substringAfter("x")
                .toInt()
        } catch (_: Exception) {
            0
        }

    /**
     * Looks up the url of the first entry of the list at [keyPath], else the
     * text at [keyPath]. Falls back to [keyPath] itself when both fail.
     */
    fun BindingContext.getUrlOrText(
        keyPath: String,
    ): String =
        try {
            (
                getValueByKeyPath(
                    this.variables,
                    when {
                        keyPath.contains("{{") -> evaluate(keyPath)

                        else -> keyPath
                    }.split("."),
                )
                    as? List<*>
                    ?: throw KeyPathException("KeyPath lookup for path '$keyPath' has failed.")
            ).firstOrNull()?.let { map ->
                (map as Map<String, Any?>).get("url") as String?
            }
        } catch (_: Exception) {
            // An empty list, a first element without a "url" string, or any failure falls through
            // to the text lookup.
            null
        }
            ?: try {
                // The template is evaluated again here rather than reused, and the value itself
                // must be a String.
                getValueByKeyPath(
                    this.variables,
                    when {
                        keyPath.contains("{{") -> evaluate(keyPath)

                        else -> keyPath
                    }.split("."),
                )
                    as? String
                    ?: throw KeyPathException("KeyPath lookup for path '$keyPath' has failed.")
            } catch (_: Exception) {
                null
            }
            ?: let {
                Logger.instance.warn("KeyPath lookup for path '$keyPath' has failed.")
                // Returns the key path as given, template included, not its evaluated form; only
                // this stage logs a warning.
                keyPath
            }

    fun BindingContext.getDeviceName(): String =
        evaluate("{{platform.device}}", "")

    fun BindingContext.getDeviceModel(): String =
        evaluate("{{platform.model}}", "")

    fun BindingContext.getOsVersion(): String =
        evaluate("{{platform.osVersion}}", "")

    fun BindingContext.getTheme(): Theme {
        val def = Theme()
        val themeString = "theme"
        // The path is always ["theme"]. A value that is not a Theme gives a default Theme(), which
        // is built on every call even when unused.
        return (
            getValueByKeyPath(
                variables,
                when {
                    "theme".contains("{{") ->
                        evaluate(themeString)

                    else -> themeString
                }.split("."),
            ) as? Theme
            ) ?: def
    }

    fun BindingContext.getUser(): Map<*, *> {
        val defUser = emptyMap<Any, Any>()
        val userString = "user"
        // The path is always ["user"], and a value that is not a Map gives an empty map.
        return (
            getValueByKeyPath(
                variables,
                when {
                    "user".contains("{{") ->
                        evaluate(userString)

                    else -> userString
                }.split("."),
            ) as? Map<*, *>
            ) ?: defUser
    }

    fun BindingContext.isUserLoggedIn(): Boolean {
        val defUser = false
        val userString = "user.isLoggedIn"
        // The path splits into ["user", "isLoggedIn"]. Only a real Boolean counts, so the string
        // "true" gives false.
        return (
            getValueByKeyPath(
                variables,
                when {
                    "user.isLoggedIn".contains(
                        "{{",
                    ) -> evaluate(userString)

                    else -> userString
                }.split("."),
            ) as? Boolean
            ) ?: defUser
    }

    /**
     * Stores the dictionary of [element] under its root key, merged into the
     * existing map there when both are maps.
     */
    fun BindingContext.mergeDictionaryElement(
        element: DictionaryElement?,
    ): BindingContext = also {
        // Merges and copies of contexts take one lock: the shared context is written from several
        // threads while others copy it.
        if (element != null) synchronized(this@BindingLookups) {
            // A null element leaves variables untouched. When there is no entry at the root key,
            // or the entry is not a map, the new dictionary simply replaces it.
            when (val sourceMap = variables[element.rootKey] as? Map<String, Any?>) {
                null ->
                    variables[element.rootKey] = element.dictionary
                else -> when (val targetMap = element.dictionary as? Map<String, Any?>) {
                    // A non-map dictionary also replaces the old map outright.
                    null -> variables[element.rootKey] = element.dictionary
                    else -> {
                        // When both are maps, the new dictionary's values win on conflicts, while
                        // old keys it lacks stay.
                        variables[element.rootKey] = deepMerge(
                            source = sourceMap,
                            target = targetMap,
                        )
                    }
                }
            }
        }
    }

    fun BindingContext.mergeContext(
        bindingContext: BindingContext?,
    ): BindingContext {
        if (bindingContext != null) synchronized(this@BindingLookups) {
            // The given context's values win over this context's on conflicts; a null argument
            // leaves variables unchanged.
            deepMerge(
                source = variables,
                target = bindingContext.variables,
            ).let {
                // variables is refilled in place rather than replaced, so every holder of this map
                // sees the merged content. deepMerge returns either target or a fresh copy, never
                // source, so clearing variables does not empty the result first.
                variables.clear()
                variables.putAll(it)
            }
        }
        // Returns the receiver for chaining, also when the argument is null.
        return this
    }
}
