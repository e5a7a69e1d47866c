/*
 * Forwards analytics events to Firebase Analytics and turns collection on or off from the consent
 * state. Collection is enabled at construction. setConsentState stores the state and applies it,
 * and trackUser reapplies the stored state on login and logout after setting the user id. Property
 * expressions from the integration are evaluated on a GlobalScope coroutine into a list shared
 * with later calls.
 */
package tv.accedo.one.analytics.v2.google

import android.app.Application
import android.os.Bundle
import app.consent.GdprConsent.PurposeInfo
import app.extensions.logConsentOptOut
import com.google.firebase.analytics.FirebaseAnalytics
import consent.findByInternalId
import app.plugins.AnalyticsV2Plugin
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.Integration
import tv.accedo.one.core.plugins.interfaces.ConsentHandler
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import logging.Logger
import app.bundle.putValue

open class GoogleAnalytics4Plugin(application: Application, private val integration: Integration) : AnalyticsV2Plugin, ConsentHandler {

    companion object {
        @JvmField
        val FACTORY = object : AnalyticsV2Plugin.Factory {
            // The analyticsMapping argument is ignored.
            override fun create(
                application: Application,
                integration: Integration,
                analyticsMapping: Map<String, List<EventDefinition>>
            ): AnalyticsV2Plugin {
                return GoogleAnalytics4Plugin(application, integration)
            }
        }
    }

    override val key = "com.google.analytics4"

    /**
     * Collection starts enabled before any consent state arrives; a later consent state may switch
     * it off.
     */
    private val firebase = FirebaseAnalytics.getInstance(application).also {
        it.setAnalyticsCollectionEnabled(true)
    }

    private val userProperties = mutableListOf<Pair<String, String>>()

    init {
        refreshUserProperties()
    }

    /**
     * Null until setConsentState runs. While it is null, applyConsentState returns without
     * changing anything.
     */
    private var consentState: ConsentManagementPlugin.ConsentState? = null

    override fun setConsentState(state: ConsentManagementPlugin.ConsentState) {
        consentState = state
        applyConsentState(firebase, state)
    }


    private fun applyConsentState(analytics: FirebaseAnalytics, consentState: ConsentManagementPlugin.ConsentState?) {
        consentState?.let {
            val shouldEnableCollection = when (it.type) {
                // Under CCPA, collection stays allowed unless the user opted out of sale with YES.
                ConsentManagementPlugin.ConsentType.CCPA -> (it.ccpa.optOutSale != CCPA.Option.YES)
                ConsentManagementPlugin.ConsentType.GDPR -> {
                    val gdprConsent = it.gdpr.findByInternalId("firebase_analytics")
                    // The "firebase_analytics" entry decides first. Without that entry, the global
                    // optOut flag, inverted, is used.
                    val isAllowed = gdprConsent?.allowed ?: (!it.optOut)

                    val allowedPurposes = listOf(3, 4)
                    // True only when purposes 3 and 4 are both consented.
                    val allowPersonalizedAds = it.gdpr.purposeConsents.containsAll(allowedPurposes)

                    val defaultPurposes = gdprConsent?.purposes?.keys?.toList() ?: PurposeInfo.purposeIds
                    // Every listed purpose except 3 and 4 must be consented. For example, purposes
                    // [1, 2, 3, 4] require 1 and 2.
                    val allowPersonalizedAdsWeb = it.gdpr.purposeConsents.containsAll(defaultPurposes.toMutableList().apply { removeAll(allowedPurposes) }.toList())

                    analytics.setUserProperty("allow_personalized_ads", allowPersonalizedAds.toString())

                    isAllowed && allowPersonalizedAdsWeb
                }
                // A null consent type returns before collection is touched or the opt-out is
                // logged.
                null -> return
            }

            analytics.setAnalyticsCollectionEnabled(shouldEnableCollection)
            logConsentOptOut(shouldEnableCollection)
        }
    }

    private fun refreshUserProperties() {
        // Runs asynchronously, so the list may still be empty when init returns. Each call
        // appends, so repeated logins and logouts can add the same pair again.
        GlobalScope.launch {
            integration.userProperties?.forEach {
                val propKey = it.key
                // Properties without an expression are skipped.
                val expression = it.value.expression ?: return@forEach
                val propValue = DefaultBindingElement.evaluate(expression)

                userProperties.add(propKey to propValue)
            }
        }
    }

    override fun track(eventName: String, dataMap: Map<String, Any>) {
        Logger.instance.debug("Track event received: $eventName")

        val bundle = Bundle()
        dataMap.forEach { bundle.putValue(it.key, it.value) }
        firebase.logEvent(eventName, bundle)
    }

    override fun trackUser(eventName: String, userProperties: Map<String, Any>) {
        Logger.instance.debug("TrackUser event received: $eventName")

        // Every other event is ignored after logging.
        if (eventName != "action.logout" && eventName != "action.login") return

        refreshUserProperties()

        val expression = integration.userIdExpression ?: ""
        val userId = DefaultBindingElement.evaluate(expression)
        with(firebase) {
            setUserId(userId)
            // Consent is reapplied after the user id changes, using the last state passed to
            // setConsentState.
            applyConsentState(this, consentState)

            // This iterates the method's userProperties parameter, which shadows the field, and
            // converts each value with toString.
            userProperties.forEach { prop ->
                setUserProperty(prop.key, prop.value.toString())
            }
        }
    }
}
