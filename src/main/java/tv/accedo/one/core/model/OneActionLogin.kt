/*
 * Defines a stateless login action that kotlinx serialization tags as "LOGIN" and that can be
 * passed between Android components as a Parcelable. writeToParcel writes one int marker, and
 * CREATOR reads that int back and returns a fresh instance, so both sides must agree on exactly
 * one int.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("LOGIN")
class OneActionLogin : OneAction(), OneActionAuthenticate, Parcelable {

    companion object {
        /**
         * Builds a new object on every call; no shared instance is kept.
         */
        fun instance(): OneActionLogin {
            return OneActionLogin()
        }


        @JvmField
        val CREATOR: Parcelable.Creator<OneActionLogin?> = object : Parcelable.Creator<OneActionLogin?> {
            override fun createFromParcel(`in`: Parcel): OneActionLogin {
                `in`.readInt() // Marker value written by writeToParcel; the class has no state
                return instance()
            }

            override fun newArray(size: Int): Array<OneActionLogin?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1) // Marker value; the class has no state to write
    }
}
