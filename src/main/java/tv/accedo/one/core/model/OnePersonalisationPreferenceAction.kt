/*
 * Stateless PERSONALIZATION_PREFERENCES action whose Parcel form is one placeholder int;
 * instance() and CREATOR each build a fresh object with no fields.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "PERSONALIZATION_PREFERENCES")
class OnePersonalisationPreferenceAction : OneAction() {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        fun instance() = OnePersonalisationPreferenceAction()

        @JvmField
        val CREATOR = object : Parcelable.Creator<OnePersonalisationPreferenceAction> {
            // Reads and discards the placeholder written by writeToParcel, keeping the parcel
            // position aligned for any data written after it.
            override fun createFromParcel(parcel: Parcel) = OnePersonalisationPreferenceAction().apply { parcel.readInt() }
            override fun newArray(size: Int) = arrayOfNulls<OnePersonalisationPreferenceAction>(size)
        }
    }
}
