/*
 * A data-free restore-purchase action, serialized under the name RESTORE_PURCHASE. It parcels the
 * same way as the register action, as a single int that the creator reads and discards.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RESTORE_PURCHASE")
class OneActionRestorePurchase : OneAction() {

	override fun describeContents(): Int = 0

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeInt(1)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<OneActionRestorePurchase> = object :
			Parcelable.Creator<OneActionRestorePurchase> {
			override fun createFromParcel(parcel: Parcel): OneActionRestorePurchase {
				// Reads and discards the int from writeToParcel, so the parcel's position moves
				// past it.
				parcel.readInt()
				return OneActionRestorePurchase()
			}

			override fun newArray(size: Int): Array<OneActionRestorePurchase?> = arrayOfNulls(size)
		}

		@JvmName("instance")
		operator fun invoke() = OneActionRestorePurchase()
	}
}
