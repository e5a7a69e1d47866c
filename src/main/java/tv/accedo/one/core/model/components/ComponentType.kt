/*
 * Lists every kind of page component. New kinds can be added anywhere after UNKNOWN, but UNKNOWN
 * must stay the first constant.
 */
package tv.accedo.one.core.model.components

/**
 * The component types of a page; the JSON "type" names them, in any case. UNKNOWN comes first,
 * since a name that matches no constant is read as the first one.
 */
enum class ComponentType {
    UNKNOWN,
    TEXT,
    BUTTON,
    DOWNLOAD_BUTTON,
    ICON,
    PROGRESS_BAR,
    IMAGE,
    STACK,
    GROUP,
    MULTI_VIEW,
    GRID,
    SLIDER,
    CONTAINER_COLLECTION
}
