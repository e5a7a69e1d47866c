/*
 * Holds player-control settings decoded with kotlinx.serialization, mapping JSON keys such as
 * allowScaling to these property names; each field has a default, so absent keys still decode.
 */
package tv.accedo.one.playercontrols.one

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnePlayerControlsProperties(
    @SerialName("allowScaling")
    val isScalingAllowed: Boolean = false,
    @SerialName("tvRestartButtonEnabled")
    val isTvRestartButtonEnabled: Boolean = false,
    @SerialName("allowTimeshift")
    val isTimeshiftAllowed: Boolean = true,
    val trackLabelFormat: String = "",
    @SerialName("excludeTrack")
    val isTrackExcluded: String = "",
)
