/*
 * Holds page, container and item templates in three read-only maps keyed by string; no defaults,
 * so callers must pass all three.
 */
package tv.accedo.one.core.model.components.complex

import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplate
import tv.accedo.one.core.model.components.template.PageTemplate

data class PageResponseTemplates(
    val pageTemplates: Map<String, PageTemplate>,
    val containerTemplates: Map<String, ContainerTemplate>,
    val itemTemplates: Map<String, ItemTemplate>
)
