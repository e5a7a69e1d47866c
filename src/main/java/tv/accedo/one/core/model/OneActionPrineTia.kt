/*
 * Stateless SECOND_SCREEN_LOGIN action that is also an OneActionAuthenticate; its Parcel form is
 * one placeholder int, which CREATOR reads back and discards.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "SECOND_SCREEN_LOGIN")
class OneActionPrineTia : OneAction(), OneActionAuthenticate {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Must stay paired with the readInt in CREATOR, or any parcel reads after this one fall
        // out of step.
        out.writeInt(1)
    }

    companion object {
        fun instance() = OneActionPrineTia()

        @JvmField
        val CREATOR = object : Parcelable.Creator<OneActionPrineTia> {
            override fun createFromParcel(parcel: Parcel) = OneActionPrineTia().apply { parcel.readInt() }
            override fun newArray(size: Int) = arrayOfNulls<OneActionPrineTia>(size)
        }
    }
}
