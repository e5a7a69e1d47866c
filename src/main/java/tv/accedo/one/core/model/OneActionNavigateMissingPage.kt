/*
 * Models a navigation action to a missing page, serialized under NAVIGATE_TO_MISSING_PAGE with a
 * "kind" discriminator and also parcelable. Its only data is one private string with a default,
 * which is also the whole parcel form.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("NAVIGATE_TO_MISSING_PAGE")
@JsonClassDiscriminator(discriminator = "kind")
data class OneActionNavigateMissingPage (
    private val ignored: String = ""
) : OneAction(), OneActionNavigate {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OneActionNavigateMissingPage> {
            // The non-null assertion holds because writeToParcel always writes the non-null
            // ignored string.
            override fun createFromParcel(input: Parcel) = OneActionNavigateMissingPage(
                input.readString()!!
            )
            override fun newArray(size: Int) = arrayOfNulls<OneActionNavigateMissingPage>(size)
        }
        /**
         * This builds the action with the default ignored value.
         */
        fun instance() = OneActionNavigateMissingPage()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ignored)
    }
}
