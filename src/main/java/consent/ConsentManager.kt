/*
 * Creates a consent-management plugin from the first enabled consent configuration and reacts to
 * every consent state it emits. The plugin sits in a companion field shared by all instances, so
 * once it is set, createPlugin returns it without reading configuration. Each state is added to
 * the default binding element, triggers a token refresh on the IO dispatcher and is applied to
 * analytics. From the second state on, opt-out and consent-change events are also tracked on the
 * main dispatcher.
 */
package consent

import tk.ElementFactory
import app.extensions.toConsentAttributes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import app.player.PluginLoader
import app.repository.AuthRepository
import app.repository.ConfigRepository
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

class ConsentManager(private val pluginFactory: PluginLoader,
    private val configRepository: ConfigRepository,
    private val analytics: OneAnalytics,
    private val authRepository: AuthRepository
) {
    /**
     * Last state handled by the observer. It is null before the first emission, so the first state
     * is only recorded as a baseline.
     */
    private var currentConsent: ConsentManagementPlugin.ConsentState? = null

    companion object {
        private var plugin: ConsentManagementPlugin? = null
    }

    fun createPlugin(): ConsentManagementPlugin? {
        return plugin ?: run {
            // When no entry is enabled or no plugin is created, null is returned and nothing is
            // cached, so the next call tries again.
            val config = configRepository.getS3ConfigOrDefault()
                .features.consentManagement.find { it.enabled } ?: return null
            val newPlugin = pluginFactory.createConsentManagementPlugin(config)
                ?: return null
            newPlugin.consentState.observeForever { state ->
                DefaultBindingElement.addElement(state.toConsentAttributes())
                GlobalScope.launch(Dispatchers.IO) {
                    Logger.log("Consent state has changed. Updating user token.")
                    authRepository.refreshToken()
                }
                // Opt-out events are only tracked for changes after the first known state
                if (currentConsent == null) {
                    analytics.applyConsent(state)
                } else {
                    val type = state.type
                    val status = state.optOut
                    analytics.applyConsent(state)
                    GlobalScope.launch(Dispatchers.Main) {
                        when (type) {
                            ConsentManagementPlugin.ConsentType.CCPA -> {
                                val props = mapOf("ccpaOptOut" to status)
                                analytics.track("action.ccpaOptOut", DefaultBindingElement + ElementFactory.create("user", props))
                            }
                            ConsentManagementPlugin.ConsentType.GDPR -> {
                                val props = mapOf("gdprOptOut" to status)
                                analytics.track("action.gdprOptOut", DefaultBindingElement + ElementFactory.create("user", props))
                            }
                            else -> {}
                        }
                        // Tracked after every change but the first, including changes whose type
                        // is neither CCPA nor GDPR.
                        analytics.track("action.consentChange", DefaultBindingElement)
                    }
                }
                currentConsent = state
            }
            plugin = newPlugin
            return newPlugin
        }
    }
}
