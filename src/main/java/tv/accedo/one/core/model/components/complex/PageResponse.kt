/*
 * Pairs a page with its template maps, defaulting to an empty-id page and empty maps.
 */
package tv.accedo.one.core.model.components.complex

data class PageResponse(
    val pageComponent: PageComponent = PageComponent(""),
    val templates: PageResponseTemplates = PageResponseTemplates(emptyMap(), emptyMap(), emptyMap()),
)
