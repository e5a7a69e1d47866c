package tv.accedo.one.core.model

/**
 * Marks the actions that navigate to a screen, a page or a link.
 */
interface OneActionNavigate
