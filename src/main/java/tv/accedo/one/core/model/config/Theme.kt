/*
 * Holds serializable theme settings; every field has a default, so a config that leaves fields
 * out, or is empty, still decodes to a complete Theme.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.components.CornerRadius

@Serializable
data class Theme(
    val button: Buttons = Buttons(),
    val color: Map<String, String> = emptyMap(),
    val cornerRadius: CornerRadius = CornerRadius.NONE,
    val icon: Icon = Icon(),
    val logo: Logo = Logo()
) {
    @Serializable
    data class Icon(
        val parentalGuidance: IconStyle = IconStyle(),
        val navigation: IconStyle = IconStyle()
    )

    @Serializable
    data class IconStyle(
        val style: IconType = IconType.FILL
    )

    /**
     * Icon style choices; FILL applies wherever an IconStyle is built without a style.
     */
    enum class IconType {
        FILL,
        OUTLINE,
        MODERN
    }
}
