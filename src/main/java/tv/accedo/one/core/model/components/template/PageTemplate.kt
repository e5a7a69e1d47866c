/*
 * Describes one page: its id, component, scroll direction and a nested property map, with getters
 * that read known entries out of that map. Each getter casts one level at a time with as?, so a
 * missing key or a value of another type gives null instead of an exception.
 */
package tv.accedo.one.core.model.components.template

import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.defaultValues

data class PageTemplate(
    override val id: String = defaultValues.emptyStringValue,
    override val component: OneComponent = defaultValues.unimplementedComponent,
    val scrollDirection: ScrollDirection = defaultValues.scrollDirection,
    val properties: Map<String, Any> = LinkedHashMap()
) : GenericTemplate {
    enum class ScrollDirection {
        VERTICAL,
        HORIZONTAL,
        NONE
    }

    /**
     * Only the exact String "true" counts, so a missing key or any other value gives false.
     */
    fun getApplyTopPadding(): Boolean = properties["applyTopPadding"] == "true"

    fun getTitle(): String? = properties["title"] as? String

    /**
     * Reads properties["navBar"]["style"]["background"]. Each level must be a HashMap, and a
     * LinkedHashMap counts because it extends HashMap; otherwise the result is null.
     */
    fun getNavBarStyleBackground(): String? {
        val navBar = properties["navBar"] as? HashMap<*, *>
        val style = navBar?.get("style") as? HashMap<*, *>
        return style?.get("background") as? String
    }

    /**
     * Follows the same path as above, one level deeper, under "center".
     */
    fun getNavBarStyleCenterType(): String? {
        val navBar = properties["navBar"] as? HashMap<*, *>
        val style = navBar?.get("style") as? HashMap<*, *>
        val center = style?.get("center") as? HashMap<*, *>
        return center?.get("type") as? String
    }

    fun getNavBarStyleCenterValue(): String? {
        val navBar = properties["navBar"] as? HashMap<*, *>
        val style = navBar?.get("style") as? HashMap<*, *>
        val center = style?.get("center") as? HashMap<*, *>
        return center?.get("value") as? String
    }

    fun getMenuStyleBackground(): String? {
        val menu = properties["menu"] as? HashMap<*, *>
        val style = menu?.get("style") as? HashMap<*, *>
        return style?.get("background") as? String
    }

    fun getMenuStyleFocus(): String? {
        val menu = properties["menu"] as? HashMap<*, *>
        val style = menu?.get("style") as? HashMap<*, *>
        return style?.get("focus") as? String
    }
}
