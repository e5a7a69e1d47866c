/*
 * Models an email action as a OneAction subtype, serialized under the "email" tag and parcelable,
 * with its fields held in nested Params.
 */
package tv.accedo.one.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
@SerialName("email")
data class OneActionEmail(val params: Params) : OneAction() {

    companion object {
        fun instance(recipient: String, subject: String, message: String) =
            OneActionEmail(Params(recipient, subject, message))
    }

    @Parcelize
    @Serializable
    data class Params(
        val recipient: String,
        val subject: String = "",
        val message: String = ""
    ) : Parcelable
}
