package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * The theme's logo entry; the app logo itself is a bundled image.
 */
@Serializable
class Logo
