/*
 * Defines the contract for a consent platform. A factory builds the plugin from its feature
 * config, and consentState publishes the current consent. requestConsent shows the platform's UI
 * and reports the outcome through a callback.
 */
package tv.accedo.one.core.plugins.interfaces

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import app.consent.GdprConsent
import app.repository.ConfigRepository
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.consentmanagement.models.CCPA

/**
 * A consent management platform (CMP) plugin, loaded by class name from the config
 * ("consentmanagement" plugins); with none configured the app runs without one.
 */
interface ConsentManagementPlugin {
    val consentState: LiveData<ConsentState>

    /** Shows the platform's consent UI; [onResult] gets the user's action and the new state. */
    suspend fun requestConsent(activity: Activity, onResult: (Action, ConsentState?) -> Unit)

    /**
     * type is null until a regime is known. ccpa and gdpr always hold a value, so type tells which
     * of them applies.
     */
    data class ConsentState(
        val type: ConsentType? = null,
        val optOut: Boolean = false,
        val ccpa: CCPA = CCPA(),
        val gdpr: GdprConsent = GdprConsent(),
        val extras: Map<String, Any> = mapOf()
    )

    enum class ConsentType { CCPA, GDPR }

    enum class Action { CONFIRM, CANCEL, ERROR }

    /** Loaded by PluginLoader from the string resource `consentmanagement_<key>`. */
    interface Factory {
        /**
         * The factory may return null, so it can decline to build a plugin.
         */
        fun create(application: Application, configRepository: ConfigRepository, config: GenericFeatureConfig): ConsentManagementPlugin?
    }
}
