package tv.accedo.one.core.model

/**
 * Marks the actions that start an authentication flow.
 */
interface OneActionAuthenticate
