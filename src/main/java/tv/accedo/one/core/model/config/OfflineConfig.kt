/*
 * Serializable offline settings whose fields all have defaults, so missing keys decode to a
 * disabled config with default templates.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class OfflineConfig(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties(),
) {
    @Serializable
    data class Properties(
        val itemImage: String = "",
        val expirationFormat: String = "{{ download.expiresAtEpoch | date: '%m/%d'}}",
        val durationFormat: String = "{% if item.video.duration >= 3600 %}{{item.video.duration | dateUTC: '%kh %Mmin'}}{% else %}{{item.video.duration | dateUTC: '%Mmin'}}{% endif %}"
    )
}
