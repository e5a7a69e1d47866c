/*
 * Maps each string key to a PageTemplate, in the same shape as ContainerTemplates.
 */
package tv.accedo.one.core.model.components.template

data class PageTemplates(
    val template: Map<String, PageTemplate>
)
