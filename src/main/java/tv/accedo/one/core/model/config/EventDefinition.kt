/*
 * Describes one serializable event: its name comes from the "event" key, and its properties are
 * keyed by name.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventDefinition(
    @SerialName("event")
    val eventName: String,
    val properties: Map<String, FieldDefinition>
)
