/*
 * Holds the app configuration as one serializable tree of typed sections, decoded together from a
 * single document.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a document missing any key still decodes; the analyticsEvents
 * key fills analyticsEventsMap.
 */
@Serializable
data class S3Config(
    val app: AppState = AppState(),
    val apiConfiguration: ApiConfiguration = ApiConfiguration(),
    val more: List<MoreItem> = emptyList(),
    val menu: MenuConfig = MenuConfig(),
    val general: General = General(),
    val features: Features = Features(),
    val integrations: Map<String, Integration> = emptyMap(),
    @SerialName("analyticsEvents")
    val analyticsEventsMap: Map<String, Map<String, List<EventDefinition>>> = emptyMap(),
)
