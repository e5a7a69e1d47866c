/*
 * Builds the Cast framework configuration the SDK asks for: the receiver application ID from
 * resources, plus media options whose notification and expanded controller both open
 * ExpandedControlsActivity. The notification options are built first and then nested inside the
 * media options, which are in turn nested in the final CastOptions.
 */
package tv.accedo.one.app.cast

import android.content.Context
import com.farmjournalradio.my.farm.radio.R
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

/**
 * To configure a Cast session, create a class that implements the OptionsProvider interface.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions = NotificationOptions.Builder()
            .setActions(listOf(
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING
            ), intArrayOf(0, 1))
            .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

        // The receiver ID comes from the chromecast_application_id string resource, so each build
        // flavor or locale resource set can point at its own receiver.
        return CastOptions.Builder()
            .setReceiverApplicationId(context.resources.getString(R.string.chromecast_application_id))
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Returning null registers no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
