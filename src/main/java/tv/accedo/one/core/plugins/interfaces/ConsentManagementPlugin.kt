package tv.accedo.one.core.plugins.interfaces

import android.app.Activity
import androidx.lifecycle.LiveData
import app.consent.GdprConsent
import tv.accedo.one.core.consentmanagement.models.CCPA

/**
 * A consent management platform (CMP) plugin, loaded by class name from the config
 * ("consentmanagement" plugins); with none configured the app runs without one.
 */
interface ConsentManagementPlugin {
    val consentState: LiveData<ConsentState>

    /** Shows the platform's consent UI; [onResult] gets the user's action and the new state. */
    suspend fun requestConsent(activity: Activity, onResult: (Action, ConsentState?) -> Unit)

    data class ConsentState(
        val type: ConsentType? = null,
        val optOut: Boolean = false,
        val ccpa: CCPA = CCPA(),
        val gdpr: GdprConsent = GdprConsent(),
        val extras: Map<String, Any> = mapOf()
    )

    enum class ConsentType { CCPA, GDPR }

    enum class Action { CONFIRM, CANCEL, ERROR }
}
