/*
 * Receives a consent state from the consent management plugin through one setter.
 */
package tv.accedo.one.core.plugins.interfaces

interface ConsentHandler {
    fun setConsentState(state: ConsentManagementPlugin.ConsentState)
}
