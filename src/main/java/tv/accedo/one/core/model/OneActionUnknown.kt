/*
 * Stateless singleton action; with no SerialName, kotlinx serialization names it by its fully
 * qualified class name.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
object OneActionUnknown : OneAction() {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<OneActionUnknown> {
        // Returns the one shared object after consuming the placeholder int, so no new instance is
        // made.
        override fun createFromParcel(parcel: Parcel) = OneActionUnknown.apply { parcel.readInt() }
        override fun newArray(size: Int) = arrayOfNulls<OneActionUnknown>(size)
    }
}
