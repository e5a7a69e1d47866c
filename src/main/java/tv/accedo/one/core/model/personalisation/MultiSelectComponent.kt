package tv.accedo.one.core.model.personalisation

import kotlinx.serialization.Serializable

/**
 * A multi-select preference (variant "multi_select") with its options.
 */
@Serializable
data class MultiSelectComponent(
    val key: String = "",
    val label: String = "",
    val description: String = "",
    val values: List<MultiSelectItem> = emptyList(),
)
