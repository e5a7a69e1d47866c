/*
 * Models an item action as a OneAction subtype tagged "ITEM_ACTION" when serialized, carrying one
 * path inside nested Parameters.
 */
package tv.accedo.one.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
@SerialName("ITEM_ACTION")
data class OneActionItemAction(val parameters: Parameters) : OneAction() {

    companion object {
        fun instance(path: String) =
            OneActionItemAction(Parameters(path))
    }

    @Parcelize
    @Serializable
    data class Parameters(
        val path: String = ""
    ) : Parcelable
}
