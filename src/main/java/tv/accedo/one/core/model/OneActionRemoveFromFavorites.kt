/*
 * Removes an item from favorites and carries only FavoritesParameters. Its parcel form is the
 * parameters' own field layout, with nothing before it.
 */
package tv.accedo.one.core.model

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("REMOVE_FROM_FAVORITES")
data class OneActionRemoveFromFavorites(
	val parameters: FavoritesParameters,
) : OneAction() {

	override fun describeContents(): Int = 0

	override fun writeToParcel(out: Parcel, flags: Int) {
		parameters.writeToParcel(out, flags)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<OneActionRemoveFromFavorites> = object :
			Parcelable.Creator<OneActionRemoveFromFavorites> {
			override fun createFromParcel(parcel: Parcel): OneActionRemoveFromFavorites {
				// parcelableCreator finds the CREATOR of FavoritesParameters, which reads back the
				// fields that writeToParcel wrote inline with no type tag.
				return OneActionRemoveFromFavorites(parcelableCreator<FavoritesParameters>().createFromParcel(parcel))
			}

			override fun newArray(size: Int): Array<OneActionRemoveFromFavorites?> = arrayOfNulls(size)
		}

		/**
		 * Builds the parameters from an item id and type, and Java calls it as instance on the
		 * companion.
		 */
		@JvmName("instance")
		operator fun invoke(itemId: String, itemType: String) = OneActionRemoveFromFavorites(parameters = FavoritesParameters(itemId = itemId, itemType = itemType))
	}
}
