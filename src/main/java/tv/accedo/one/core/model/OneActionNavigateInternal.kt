/*
 * Models a navigation action that opens an in-app view named by a string. It serializes to JSON
 * under the type name NAVIGATE_TO_INTERNAL_VIEW with a "kind" discriminator, and it is also
 * Android-parcelable. Its parcel form is only the destination string: the outer writeToParcel
 * delegates to Parameters.writeToParcel, and the outer CREATOR reads back through
 * Parameters.CREATOR, so both sides must stay in step.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("NAVIGATE_TO_INTERNAL_VIEW")
@JsonClassDiscriminator(discriminator = "kind")
data class OneActionNavigateInternal(
    val parameters: Parameters
) : OneAction(), OneActionNavigate {
    /**
     * Known destination values, but nothing here checks that a destination is one of them, so any
     * string is accepted.
     */
    object Destination {
        const val DOWNLOADS = "DOWNLOADS"
        const val WATCH_HISTORY = "WATCH_HISTORY"
        const val FAVORITES = "FAVORITES"
        const val SEARCH = "SEARCH"
        const val DIAGNOSTIC = "DIAGNOSTIC"
        const val DIAGNOSTIC_UI_TEST = "DIAGNOSTIC_UI_TEST"
        const val REGISTER = "REGISTER"
        const val LOGIN = "LOGIN"
        const val FORGOT_PASSWORD = "FORGOT_PASSWORD"
        const val TERMS_AND_CONDITIONS = "TERMS_AND_CONDITIONS"
        const val MORE = "MORE"
        const val DIAGNOSTIC_PLATFORM_DETAILS = "DIAGNOSTIC_PLATFORM_DETAILS"
        const val IAP = "IAP"
        const val SECOND_SCREEN_LOGIN = "SECOND_SCREEN_LOGIN"
        const val PROGRAM_LIST = "PROGRAM_LIST"
    }
    @Serializable
    data class Parameters(
        // Serialized under the "view" key
        @SerialName("view")
        val destination: String
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Parameters> = object : Parcelable.Creator<Parameters> {
                // The non-null assertion throws if the parcel holds null at this position, but
                // writeToParcel always writes the non-null destination.
                override fun createFromParcel(input: Parcel) = Parameters(
                    destination = input.readString()!!,
                )

                override fun newArray(size: Int) = arrayOfNulls<Parameters>(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(destination)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OneActionNavigateInternal> {
            // This reads exactly what writeToParcel below writes through Parameters, so changing
            // the parcel layout in either place means changing both.
            override fun createFromParcel(input: Parcel) = OneActionNavigateInternal(
                Parameters.CREATOR.createFromParcel(input)
            )
            override fun newArray(size: Int) = arrayOfNulls<OneActionNavigateInternal>(size)
        }
        /**
         * This is a shortcut factory; for example, instance(Destination.SEARCH) wraps "SEARCH" in
         * Parameters.
         */
        fun instance(destination: String) = OneActionNavigateInternal(
            Parameters(destination)
        )
    }

    override fun describeContents() = 0

    /**
     * The flags are passed through unchanged to the nested Parameters.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parameters.writeToParcel(parcel, flags)
    }
}
