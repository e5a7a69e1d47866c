/*
 * An analytics integration: a Factory builds it from the application, its Integration and a map of
 * event-definition lists, after which events go through track and user properties through
 * trackUser.
 */
package app.plugins

import android.app.Application
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.Integration

/**
 * An analytics integration, loaded by PluginLoader from the string resource `analytics-v2_<key>`
 * (`analytics_v2_<key>`).
 */
interface AnalyticsV2Plugin {
    val key: String
    fun track(eventName: String, dataMap: Map<String, Any>)
    fun trackUser(eventName: String, userProperties: Map<String, Any>)

    interface Factory {
        fun create(
            application: Application,
            integration: Integration,
            analyticsConfig: Map<String, List<EventDefinition>>,
        ): AnalyticsV2Plugin
    }
}
