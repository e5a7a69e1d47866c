/*
 * Holds an item id and its type, serializable and parcelable between Android components.
 */
package tv.accedo.one.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class FavoritesParameters(val itemId: String, val itemType: String) : Parcelable
