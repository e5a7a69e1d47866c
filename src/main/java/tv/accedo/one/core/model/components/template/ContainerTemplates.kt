/*
 * Maps each string key to a ContainerTemplate; an absent key looks up as null.
 */
package tv.accedo.one.core.model.components.template

data class ContainerTemplates(
    val template: Map<String, ContainerTemplate>
)
