/*
 * Declares only how a push plugin is built, from the application and its feature config; the
 * plugin type itself has no members.
 */
package app.plugins

import android.app.Application
import tv.accedo.one.core.model.config.GenericFeatureConfig

/**
 * A push notification plugin, loaded by PluginLoader from the string resource
 * `pushnotification_<key>`.
 */
interface PushNotificationPlugin {
    interface Factory {
        fun create(application: Application, config: GenericFeatureConfig): PushNotificationPlugin
    }
}
