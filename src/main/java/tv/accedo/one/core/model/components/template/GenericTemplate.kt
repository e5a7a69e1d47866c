/*
 * Declares the pairing of a template id with the component it renders.
 */
package tv.accedo.one.core.model.components.template

import tv.accedo.one.core.model.components.OneComponent

/**
 * A named template and the component it renders.
 */
interface GenericTemplate {
    val id: String
    val component: OneComponent
}
