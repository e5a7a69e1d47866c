/*
 * Holds the video player's navigation arguments and converts them to and from a Bundle. fromBundle
 * requires non-null videoId and itemType strings. It reads itemSearchParams and startTime only
 * when their keys exist, and otherwise falls back to null and -1. toBundle writes back under the
 * same key names, so the two methods round-trip.
 */
package videoplayer

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import tv.accedo.one.core.model.ItemSearchParams

data class VideoPlayerFragmentArgs(
        val videoId: String,
        val itemType: String,
        val itemSearchParams: ItemSearchParams? = null,
        val startTime: Long = -1

) : NavArgs {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoPlayerFragmentArgs {
            // Lets a custom Parcelable or Serializable itemSearchParams be rebuilt with this
            // class's loader.
            bundle.classLoader = VideoPlayerFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("videoId")) {
                throw IllegalArgumentException("Required argument \"videoId\" is missing and does not have an android:defaultValue")
            }
            // A key that is present but holds null is rejected separately from a missing key.
            val videoId = bundle.getString("videoId") ?: throw IllegalArgumentException("Argument \"videoId\" is marked as non-null but was passed a null value.")
            if (!bundle.containsKey("itemType")) {
                throw IllegalArgumentException("Required argument \"itemType\" is missing and does not have an android:defaultValue")
            }
            val itemType = bundle.getString("itemType") ?: throw IllegalArgumentException("Argument \"itemType\" is marked as non-null but was passed a null value.")
            val itemSearchParams: ItemSearchParams? = if (bundle.containsKey("itemSearchParams")) {
                // The check is on the declared class, not the stored value, so a stored null
                // passes through the cast as null.
                if (Parcelable::class.java.isAssignableFrom(ItemSearchParams::class.java)
                        || Serializable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
                    bundle.get("itemSearchParams") as ItemSearchParams?
                } else {
                    throw UnsupportedOperationException(ItemSearchParams::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                null
            }
            // A missing key gives -1, the same as the constructor default.
            val startTime = if (bundle.containsKey("startTime")) {
                bundle.getLong("startTime")
            } else {
                -1L
            }
            return VideoPlayerFragmentArgs(videoId, itemType, itemSearchParams, startTime)
        }
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("videoId", this.videoId)
        result.putString("itemType", this.itemType)
        // Parcelable wins when both apply. If neither applies, the key is skipped, and fromBundle
        // then yields null.
        if (Parcelable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
            result.putParcelable("itemSearchParams", this.itemSearchParams as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
            result.putSerializable("itemSearchParams", this.itemSearchParams as Serializable?)
        }
        result.putLong("startTime", this.startTime)
        return result
    }
}
