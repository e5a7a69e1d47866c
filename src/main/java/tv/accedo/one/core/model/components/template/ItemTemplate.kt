/*
 * Holds an item template: its id, its component and an aspect-ratio string for each SizeEnum.
 */
package tv.accedo.one.core.model.components.template

import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.SizeEnum

data class ItemTemplate(
    val id: String,
    val component: OneComponent,
    val aspectRatios: HashMap<SizeEnum, String>
)
