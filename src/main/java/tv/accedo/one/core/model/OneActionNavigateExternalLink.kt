/*
 * Models an action that navigates to an external link, carrying the link, an optional QR code URL
 * and a map of string template parameters, tagged "NAVIGATE_TO_EXTERNAL_LINK" for kotlinx
 * serialization. The outer action's parcel form is just its Parameters, so its writer and CREATOR
 * delegate to Parameters. Parameters writes link, qrCodeUrl, the map size and then each key/value
 * pair, and its reader must consume them in that same order.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("NAVIGATE_TO_EXTERNAL_LINK")
data class OneActionNavigateExternalLink(val parameters: Parameters) : OneAction(), OneActionNavigate, Parcelable {

    companion object {
        /**
         * The defaults (empty QR URL, empty map) match the defaults declared on Parameters.
         */
        fun instance(link: String, qrCodeUrl: String = "", templateParameters: HashMap<String, String> = HashMap()): OneActionNavigateExternalLink {
            return OneActionNavigateExternalLink(Parameters(link, qrCodeUrl, templateParameters))
        }

        @JvmField
        val CREATOR: Parcelable.Creator<OneActionNavigateExternalLink?> = object : Parcelable.Creator<OneActionNavigateExternalLink?> {
            override fun createFromParcel(`in`: Parcel): OneActionNavigateExternalLink? {
                // The shown Parameters.CREATOR either returns an object or throws, so the !! does
                // not fail on data written by Parameters.writeToParcel.
                return OneActionNavigateExternalLink(Parameters.CREATOR.createFromParcel(`in`)!!)
            }

            override fun newArray(size: Int): Array<OneActionNavigateExternalLink?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        parameters.writeToParcel(out, flags)
    }

    @Serializable
    data class Parameters(val link: String,
                          val qrCodeUrl: String = "",
                          val templateParameters: HashMap<String, String> = HashMap()) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Parameters?> = object : Parcelable.Creator<Parameters?> {
                override fun createFromParcel(`in`: Parcel): Parameters? {
                    // Both strings are non-null properties, so the writer never writes null for
                    // them; the !! assumes the parcel came from that writer.
                    val link: String = `in`.readString()!!
                    val qrCodeUrl: String = `in`.readString()!!
                    val templateParameters: HashMap<String, String> = HashMap()

                    // Reads the count written before the entries. For example, the map {a=1} is
                    // written as 1, "a", "1", and this loop reads one pair. A count of 0 skips the
                    // loop and gives an empty map.
                    val length = `in`.readInt()
                    for (i in 0 until length) {
                        val key = `in`.readString()!!
                        val value = `in`.readString()!!
                        templateParameters[key] = value
                    }

                    return Parameters(link, qrCodeUrl, templateParameters)
                }

                override fun newArray(size: Int): Array<Parameters?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(link)
            out.writeString(qrCodeUrl)
            // The size has to come before the entries so the reader knows how many pairs follow.
            out.writeInt(templateParameters.size)
            templateParameters.forEach {
                out.writeString(it.key)
                out.writeString(it.value)
            }
        }
    }
}
