/*
 * One MVPD entry, parcelable for passing between Android components and serializable; each field
 * has a default, so missing JSON keys still decode.
 */
package tv.accedo.one.core.model.tve

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Mvpd(
    val id: String = "",
    val name: String = "",
    val logoUrl: String = "",
    val promoted: Boolean = false
) : Parcelable {
    companion object {
        /**
         * Template binding strings for id, name and logoUrl; promoted has no binding.
         */
        const val BINDING_MVPD_ID = "{{tve.mvpd.id}}"
        const val BINDING_MVPD_NAME = "{{tve.mvpd.name}}"
        const val BINDING_MVPD_LOGO_URL = "{{tve.mvpd.logoUrl}}"
    }
}
