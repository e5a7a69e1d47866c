/*
 * Represents the action serialized under the tag "openPrivacyLawSettings", which has no fields.
 * Its parcel form is a single int that writeToParcel writes and Creator reads back and discards,
 * so the two must stay paired.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("openPrivacyLawSettings")
class OneActionConsent : OneAction() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Marker value; the class has no fields to write
        out.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OneActionConsent> = Creator()

        fun instance(): OneActionConsent = OneActionConsent()
    }

    class Creator : Parcelable.Creator<OneActionConsent> {

        override fun createFromParcel(parcel: Parcel) :OneActionConsent {
            // Consumes the marker int so the parcel position moves past exactly what writeToParcel
            // wrote.
            parcel.readInt()
            return OneActionConsent()
        }

        override fun newArray(size: Int):  Array<OneActionConsent?> =
            Array(size) {null}
    }

}
