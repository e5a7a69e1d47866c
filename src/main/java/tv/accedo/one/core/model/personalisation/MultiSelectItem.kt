package tv.accedo.one.core.model.personalisation

import kotlinx.serialization.Serializable

/**
 * One option of a multi-select preference.
 */
@Serializable
data class MultiSelectItem(
    val key: String = "",
    val label: String = "",
    val imageUrl: String = "",
)
