/*
 * Represents an add-to-favorites action as a OneAction whose serialized type tag is
 * "ADD_TO_FAVORITES", carrying one FavoritesParameters value. Parceling is written by hand:
 * writeToParcel passes the parcel straight to the parameters, and Creator rebuilds them with the
 * FavoritesParameters creator, so nothing else belonging to this class is stored.
 */
package tv.accedo.one.core.model

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ADD_TO_FAVORITES")
data class OneActionAddToFavorites(
    val parameters: FavoritesParameters
) : OneAction() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        parameters.writeToParcel(out, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OneActionAddToFavorites> = Creator()

        fun instance(itemId: String, itemType: String): OneActionAddToFavorites =
            OneActionAddToFavorites(FavoritesParameters(itemId, itemType))
    }

    class Creator : Parcelable.Creator<OneActionAddToFavorites> {

        /**
         * Must read the same layout that writeToParcel wrote, in the same order, or later reads
         * from the parcel go out of step.
         */
        override fun createFromParcel(parcel: Parcel) = OneActionAddToFavorites(
            parcelableCreator<FavoritesParameters>().createFromParcel(parcel)
        )

        override fun newArray(size: Int):  Array<OneActionAddToFavorites?> =
            Array(size) {null}
    }
}
