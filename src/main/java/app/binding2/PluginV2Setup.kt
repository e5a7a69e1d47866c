/*
 * Pairs an AnalyticsV2Plugin and its Integration with lists of EventDefinition grouped under
 * string keys.
 */
package app.binding2

import app.plugins.AnalyticsV2Plugin
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.Integration

data class PluginV2Setup(val plugin: AnalyticsV2Plugin, val integration: Integration, val eventMapping: Map<String, List<EventDefinition>>)
