// Stand-in for a consent management platform (CMP, an outside service not had here) behind the app's
// ConsentManagementPlugin, string `consentmanagement_dialog`: requestConsent shows a plain accept /
// decline dialog. Either answer is the user's choice and answers CONFIRM: accepting grants every GDPR
// purpose, declining refuses them and records the opt-out (CANCEL is for a dialog dismissed without a
// choice, which this one cannot be). The answer is kept in the app's preferences for later starts.
package cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.consent.GdprConsent
import app.repository.ConfigRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.Action
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentState

class DialogConsentPlugin(application: Application) : ConsentManagementPlugin {

    companion object {
        @JvmField
        val FACTORY = object : ConsentManagementPlugin.Factory {
            override fun create(application: Application, configRepository: ConfigRepository, config: GenericFeatureConfig): ConsentManagementPlugin =
                DialogConsentPlugin(application)
        }

        private const val OPT_OUT = "optOut"

        private fun stateOf(optOut: Boolean) = ConsentState(
            type = ConsentManagementPlugin.ConsentType.GDPR,
            optOut = optOut,
            gdpr = GdprConsent(purposeConsents = if (optOut) emptyList() else GdprConsent.PurposeInfo.purposeIds),
        )
    }

    private val preferences = application.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE)

    /** No value until the user has answered once. */
    private val state = if (preferences.contains(OPT_OUT)) MutableLiveData(stateOf(preferences.getBoolean(OPT_OUT, true))) else MutableLiveData()
    override val consentState: LiveData<ConsentState> = state

    override suspend fun requestConsent(activity: Activity, onResult: (Action, ConsentState?) -> Unit) {
        val accepted = suspendCancellableCoroutine { answer ->
            val dialog = AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("We use your data to measure how the app is used and to personalise content and ads.")
                .setPositiveButton("Accept") { _, _ -> answer.resume(true) }
                .setNegativeButton("Decline") { _, _ -> answer.resume(false) }
                .setCancelable(false)
                .show()
            answer.invokeOnCancellation { dialog.dismiss() }
        }
        preferences.edit().putBoolean(OPT_OUT, !accepted).apply()
        state.value = stateOf(!accepted)
        onResult(Action.CONFIRM, state.value)
    }
}
