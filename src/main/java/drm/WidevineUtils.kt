/*
 * Opens a MediaDrm for the scheme UUID, reads its securityLevel property and closes it in finally
 * even when the read throws. Any exception, including one from opening, yields an empty string.
 */
package drm

import android.media.MediaDrm
import java.util.UUID

/** Widevine facts the app reports about the device. */
object WidevineUtils {
    private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

    /** "L1", "L3" and so on, or an empty string where the device has no Widevine. */
    fun securityLevel(): String = try {
        val drm = MediaDrm(WIDEVINE_UUID)
        try {
            drm.getPropertyString("securityLevel")
        } finally {
            drm.close()
        }
    } catch (e: Exception) {
        ""
    }
}
