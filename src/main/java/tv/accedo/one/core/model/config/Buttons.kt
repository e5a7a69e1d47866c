package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Button definitions
 */
@Serializable
data class Buttons(
    val primary: Button = Button(),
    val secondary: Button = Button(),
    val promo: Button = Button(),
)
