/*
 * A Factory builds the plugin from the application and its feature config; a Command carries a
 * name and an optional position, null when none is given.
 */
package app.plugins

import android.app.Application
import tv.accedo.one.core.model.config.GenericFeatureConfig

/**
 * A voice command plugin, loaded by PluginLoader from the string resource `voicecommand_<key>`.
 */
interface VoiceCommandPlugin {
    data class Command(val name: String, val position: Long? = null)

    interface Factory {
        fun create(application: Application, config: GenericFeatureConfig): VoiceCommandPlugin
    }
}
