/*
 * A data-free register action, serialized under the name REGISTER and parceled as one int that the
 * creator reads and drops.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("REGISTER")
class OneActionRegister : OneAction(), OneActionAuthenticate {

	override fun describeContents(): Int = 0

	override fun writeToParcel(out: Parcel, flags: Int) {
		// Writes one int as the whole payload, and createFromParcel must read it back.
		out.writeInt(1)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<OneActionRegister> = object :
			Parcelable.Creator<OneActionRegister> {
			override fun createFromParcel(parcel: Parcel): OneActionRegister {
				parcel.readInt()
				return OneActionRegister()
			}

			override fun newArray(size: Int): Array<OneActionRegister?> = arrayOfNulls(size)
		}

		/**
		 * Java sees this as instance() on the companion.
		 */
		@JvmName("instance")
		operator fun invoke() = OneActionRegister()
	}
}
