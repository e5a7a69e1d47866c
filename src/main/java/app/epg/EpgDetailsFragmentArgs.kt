/*
 * Holds the two optional arguments for the details screen and converts them to and from a Bundle
 * under the keys channelId and scheduleId, so fromBundle(args.toBundle()) gives back equal values.
 */
package app.epg

import android.os.Bundle
import androidx.navigation.NavArgs

data class EpgDetailsFragmentArgs(
    val channelId: String? = null,
    val scheduleId: String? = null,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("channelId", this.channelId)
        result.putString("scheduleId", this.scheduleId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EpgDetailsFragmentArgs {
            bundle.classLoader = EpgDetailsFragmentArgs::class.java.classLoader

            // A missing key and a key stored with a null value both end up as null, so the two
            // cases cannot be told apart afterwards.
            val channelId: String?
            if (bundle.containsKey("channelId")) {
                channelId = bundle.getString("channelId")
            } else {
                channelId = null
            }
            val scheduleId: String?
            if (bundle.containsKey("scheduleId")) {
                scheduleId = bundle.getString("scheduleId")
            } else {
                scheduleId = null
            }
            return EpgDetailsFragmentArgs(channelId, scheduleId)
        }
    }
}
