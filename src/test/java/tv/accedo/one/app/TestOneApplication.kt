/*
 * Puts a fixed ANDROID_ID into secure settings, then runs the app's own onCreate.
 */
package tv.accedo.one.app

import android.provider.Settings

/**
 * The app as Robolectric starts it (robolectric.properties): a device always has an ANDROID_ID,
 * Robolectric's sandbox has none, so one is set before the app's own start reads it.
 */
class TestOneApplication : OneApplication() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "robolectric")
        super.onCreate()
    }
}
