/*
 * Holds season and episode numbers, each defaulting to zero when absent or unset.
 */
package tv.accedo.one.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class ItemSearchParams(val season: Int = 0, val episode: Int = 0) : Parcelable
