/*
 * Describes a purchase action, serialized under the type name PURCHASE and parcelable by writing
 * its two nullable fields in order and reading them back through CREATOR.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("PURCHASE")
@Serializable
data class OneActionPurchase(
    val itemId: String? = null,
    val entitlementTags: Array<String>? = null
) : OneAction() {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OneActionPurchase> =
            object : Parcelable.Creator<OneActionPurchase> {
                override fun createFromParcel(source: Parcel): OneActionPurchase {
                    // readString and createStringArray return null when null was written, so
                    // absent fields survive the round trip.
                    return OneActionPurchase(
                        source.readString(),
                        source.createStringArray()
                    )
                }

                override fun newArray(size: Int): Array<OneActionPurchase?> {
                    return arrayOfNulls(size)
                }
            }

        fun instance(
            itemId: String? = null,
            entitlementTags: Array<String>? = null
        ): OneActionPurchase {
            return OneActionPurchase(itemId, entitlementTags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order must match the read order in createFromParcel: itemId first, then the tag
        // array.
        dest.writeString(itemId)
        dest.writeStringArray(entitlementTags)
    }
}
