/*
 * A Robolectric shadow that makes GoogleApiAvailability report Play services as available for any
 * context. Tests opt in through @Config shadows.
 */
package tv.accedo.one.app.iap

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A device with Google Play services, as a phone with the Play Store has. */
@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
