/*
 * Handles a broadcast by calling sendAmazonIntent with three values: whether the user is logged
 * in, whether the config enables any accounts, and the injected deeplink receiver name.
 */
package tv.accedo.one.app

import android.content.Context
import android.content.Intent
import app.injection.InjectingBroadcastReceiver
import app.extensions.hasEnabledAccounts
import app.extensions.sendAmazonIntent
import app.repository.ConfigRepository
import tv.accedo.one.core.datastore.AuthState
import app.userdata.UserDataStore
import javax.inject.Inject
import javax.inject.Named

class FireTvCapabilityRequestReceiver : InjectingBroadcastReceiver() {
    @Inject
    internal lateinit var userDataStore: UserDataStore

    @Inject
    @Named("deeplinkReceiver")
    internal lateinit var deeplinkReceiver: String

    @Inject
    internal lateinit var configRepository: ConfigRepository

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Any auth state other than LOGGED_IN counts as not logged in.
        val loggedIn = userDataStore.authState == AuthState.LOGGED_IN
        val hasEnabledAccounts = configRepository.getS3ConfigOrDefault().hasEnabledAccounts()
        context.sendAmazonIntent(
            loggedIn,
            hasEnabledAccounts,
            deeplinkReceiver
        )
    }
}
