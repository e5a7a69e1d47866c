/*
 * Defines the serializable, parcelable page-navigation action. Parameters names the target page,
 * and an optional NavigationContext names the item the page opens for. instance builds both from
 * flat arguments.
 */
package tv.accedo.one.core.model

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Opens a page: by its alias (resolved through the config's pages) or else by its id, optionally
 * for one item given in the navigation context.
 */
@Parcelize
@Serializable
@SerialName("NAVIGATE_TO_PAGE")
data class OneActionNavigatePage(val parameters: Parameters) : OneAction(), OneActionNavigate {

    /**
     * pageId and pageAlias both default to empty, so an empty string, not null, means that key is
     * unset.
     */
    @Parcelize
    @Serializable
    data class Parameters(
        val pageId: String = "",
        val pageAlias: String = "",
        val navigationContext: NavigationContext? = null,
    ) : android.os.Parcelable

    /**
     * Every field is optional; instance creates a context only when at least one field is set.
     */
    @Parcelize
    @Serializable
    data class NavigationContext(
        val objectId: String? = null,
        val objectType: String? = null,
        val objectSearchParams: ItemSearchParams? = null,
    ) : android.os.Parcelable

    companion object {
        /**
         * Leaves navigationContext null when all three object arguments are null, e.g.
         * instance(pageId = "p1") yields Parameters("p1", "", null).
         */
        fun instance(
            pageId: String = "",
            pageAlias: String = "",
            objectId: String? = null,
            objectType: String? = null,
            objectSearchParams: ItemSearchParams? = null,
        ): OneActionNavigatePage = OneActionNavigatePage(
            Parameters(
                pageId, pageAlias,
                if (objectId == null && objectType == null && objectSearchParams == null) null
                else NavigationContext(objectId, objectType, objectSearchParams)
            )
        )
    }
}
