/*
 * Represents the field-less action serialized under the tag "DELETEACCOUNT". Parceling stores only
 * one int: writeToParcel writes it and Creator reads and drops it, then returns a fresh instance.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("DELETEACCOUNT")
class OneActionDeleteUser : OneAction() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Marker value; the class has no fields to write
        out.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OneActionDeleteUser> = Creator()

        fun instance(): OneActionDeleteUser = OneActionDeleteUser()
    }

    class Creator : Parcelable.Creator<OneActionDeleteUser> {

        override fun createFromParcel(parcel: Parcel) :OneActionDeleteUser {
            // Reads the marker so any data after it in a shared parcel starts at the right place.
            parcel.readInt()
            return OneActionDeleteUser()
        }

        override fun newArray(size: Int):  Array<OneActionDeleteUser?> =
            Array(size) {null}
    }

}
