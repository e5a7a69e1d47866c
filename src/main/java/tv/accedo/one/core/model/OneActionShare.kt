/*
 * Holds a SHARE action's link and linkAlias, both nullable and null by default, for kotlinx
 * serialization and Parcel transport. The outer action parcels only its Parameters, and its
 * CREATOR rebuilds them through Parameters.CREATOR.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "SHARE")
data class OneActionShare(
    val parameters: Parameters = Parameters()
) : OneAction() {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // No extra header is written, so the parcel holds exactly the two strings from Parameters.
        parameters.writeToParcel(out, flags)
    }

    @Serializable
    data class Parameters(
        val link: String? = null,
        val linkAlias: String? = null
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Write order is link then linkAlias, matching the two readString calls in CREATOR.
            // Nulls round-trip as null, so link "x" with no alias comes back as link "x" and alias
            // null.
            out.writeString(link)
            out.writeString(linkAlias)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Parameters> {
                override fun createFromParcel(parcel: Parcel) = Parameters(parcel.readString(), parcel.readString())
                override fun newArray(size: Int) = arrayOfNulls<Parameters>(size)
            }
        }
    }

    companion object {
        fun instance(link: String?, linkAlias: String?) = OneActionShare(Parameters(link, linkAlias))

        @JvmField
        val CREATOR = object : Parcelable.Creator<OneActionShare> {
            override fun createFromParcel(parcel: Parcel) = OneActionShare(Parameters.CREATOR.createFromParcel(parcel))
            override fun newArray(size: Int) = arrayOfNulls<OneActionShare>(size)
        }
    }
}
