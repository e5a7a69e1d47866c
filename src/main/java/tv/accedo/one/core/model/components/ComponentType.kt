package tv.accedo.one.core.model.components

/**
 * The component types of a page; the JSON "type" names them, in any case.
 */
enum class ComponentType {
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
    CONTAINER_COLLECTION,
    UNKNOWN
}
