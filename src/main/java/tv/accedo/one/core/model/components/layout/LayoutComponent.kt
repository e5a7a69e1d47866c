/*
 * Declares the child list through which container components form the page tree.
 */
package tv.accedo.one.core.model.components.layout

import tv.accedo.one.core.model.components.OneComponent

/**
 * A component that holds child components.
 */
interface LayoutComponent {
    val children: List<OneComponent>
}
