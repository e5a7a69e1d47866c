package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A third-party integration: its configuration, the user properties and user id it reports (as
 * expressions over the binding context) and the features it serves, e.g. "ANALYTICS".
 */
@Serializable
data class Integration(
    val configuration: JsonElement? = null,
    val userProperties: Map<String, FieldDefinition>? = null,
    val userIdExpression: String? = null,
    val activeForFeatures: List<String> = emptyList(),
)
