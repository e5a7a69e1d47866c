/*
 * Describes a play action for an item as a nested Parameters object, which travels both through
 * kotlinx serialization, under the type name PLAY, and through Android Parcels. Parcel writes go
 * from the outer action straight into Parameters with no extra header, so the outer CREATOR reads
 * Parameters directly. The instance helper builds the action from plain values.
 */
package tv.accedo.one.core.model

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("PLAY")
@Serializable
data class OneActionPlay(
    val parameters: Parameters
) : OneAction() {

    @Serializable
    data class Parameters(
        val itemId: String = "{{item.id}}",
        val itemType: String = "{{item.type | downcase}}",
        val itemSearchParams: ItemSearchParams = ItemSearchParams(),
        val startTime: Long = -1L,
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Parameters> = object : Parcelable.Creator<Parameters> {
                override fun createFromParcel(source: Parcel): Parameters {
                    // Reads fields in the same order writeToParcel writes them; the non-null
                    // assertions on itemId and itemType hold because writeToParcel only writes
                    // non-null strings.
                    return Parameters(
                        source.readString()!!,
                        source.readString()!!,
                        parcelableCreator<ItemSearchParams>().createFromParcel(source),
                        source.readLong()
                    )
                }

                override fun newArray(size: Int): Array<Parameters?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(itemId)
            dest.writeString(itemType)
            // The nested search params write their own fields inline, and the parcelableCreator
            // call in createFromParcel reads them back at this same position.
            itemSearchParams.writeToParcel(dest, flags)
            dest.writeLong(startTime)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OneActionPlay> = object : Parcelable.Creator<OneActionPlay> {
            override fun createFromParcel(source: Parcel): OneActionPlay {
                return OneActionPlay(
                    Parameters.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<OneActionPlay?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * videoId becomes the itemId of the Parameters.
         */
        fun instance(videoId: String, itemType: String, itemSearchParams: ItemSearchParams = ItemSearchParams(), startTime: Long = -1L): OneActionPlay {
            return OneActionPlay(
                Parameters(
                    videoId,
                    itemType,
                    itemSearchParams,
                    startTime
                )
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        parameters.writeToParcel(dest, flags)
    }
}
