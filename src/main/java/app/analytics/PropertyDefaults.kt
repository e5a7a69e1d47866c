/*
 * Holds a fixed map of event property bindings and hands it back unchanged; the shared instance
 * holds an empty map.
 */
package app.analytics

/**
 * The properties bound into every analytics v1 event, name → binding expression; the app
 * configures none of its own, so each event carries only its plugin's values and names.
 */
class PropertyDefaults(private val properties: Map<String, String>) {

    fun boundProperties(): Map<String, String> = properties

    companion object {
        val instance = PropertyDefaults(emptyMap())
    }
}
