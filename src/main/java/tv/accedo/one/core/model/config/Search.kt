/*
 * Describes search configuration as nested kotlinx-serializable data classes; every property has a
 * default, so keys missing from input decode to false, empty strings or default nested objects.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class Search(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties()
) {
    /**
     * Decodes to an all-empty GlobalSearch when that key is absent.
     */
    @Serializable
    data class Properties(
        val globalSearch: GlobalSearch = GlobalSearch()
    ) {
        /**
         * Holds one string per result attribute (id, title, image, duration and so on), each empty
         * unless set.
         */
        @Serializable
        data class GlobalSearch(
            val itemId: String = "",
            val itemTitle: String = "",
            val itemDescription: String = "",
            val itemImage: String = "",
            val itemSubType: String = "",
            val itemDuration: String = "",
            val itemReleaseDate: String = "",
        )
    }
}
