/*
 * Serializable catalog of Product entries plus one PackageDefinition; absent fields decode to an
 * empty list or a default PackageDefinition.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductCatalog(
    val products: List<Product> = emptyList(),
    val packageDefinition: PackageDefinition = PackageDefinition(),
)
