/*
 * Carries a page screen's navigation arguments by writing them into a Bundle and reading them
 * back, one key per property, each key named after its property. toBundle writes every property.
 * fromBundle fills any missing key with the constructor default, so an empty Bundle gives pageId
 * "" and nulls elsewhere.
 */
package app.pageargs

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.content.ContentItem

data class PageFragmentArgs(
    val pageId: String = "",
    val itemId: String? = null,
    val itemType: String? = null,
    val itemSearchParams: ItemSearchParams? = null,
    val contentItem: ContentItem? = null
) : NavArgs {

    /**
     * @suppress
     */
    @SuppressLint("RestrictedApi")
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("pageId", this.pageId)
        __result.putString("itemId", this.itemId)
        __result.putString("itemType", this.itemType)
        // The check is on the declared class, not on the value. The value is stored as Parcelable
        // if the class implements it, else as Serializable. If the class supports neither, the key
        // is left out and reads back as null.
        if (Parcelable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
            __result.putParcelable("itemSearchParams", this.itemSearchParams as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
            __result.putSerializable("itemSearchParams", this.itemSearchParams as Serializable?)
        }
        if (Parcelable::class.java.isAssignableFrom(ContentItem::class.java)) {
            __result.putParcelable("contentItem", this.contentItem as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ContentItem::class.java)) {
            __result.putSerializable("contentItem", this.contentItem as Serializable?)
        }
        return __result
    }

    companion object {

        /**
         * @suppress
         */
        @SuppressLint("RestrictedApi")
        @JvmStatic
        fun fromBundle(bundle: Bundle): PageFragmentArgs {
            // Set before any read so the app's own Parcelable or Serializable classes can be
            // rebuilt from the Bundle.
            bundle.classLoader = PageFragmentArgs::class.java.classLoader

            val __pageId : String
            // A missing key gives "". Because pageId is non-null, a present key holding null or a
            // non-String throws. For example, a Bundle with only itemId "42" yields ("", "42",
            // null, null, null).
            if (bundle.containsKey("pageId")) {
                __pageId = bundle.getString("pageId") ?:
                        throw IllegalArgumentException("Argument \"pageId\" is marked as non-null but was passed a null value.")
            } else {
                __pageId = ""
            }

            val __itemId : String?
            if (bundle.containsKey("itemId")) {
                __itemId = bundle.getString("itemId")
            } else {
                __itemId = null
            }

            val __itemType : String?
            if (bundle.containsKey("itemType")) {
                __itemType = bundle.getString("itemType")
            } else {
                __itemType = null
            }

            val __itemSearchParams : ItemSearchParams?
            if (bundle.containsKey("itemSearchParams")) {
                // When the key is present, a class that supports neither form throws
                // UnsupportedOperationException, and a stored value of another type fails the
                // cast.
                if (Parcelable::class.java.isAssignableFrom(ItemSearchParams::class.java) || Serializable::class.java.isAssignableFrom(ItemSearchParams::class.java)) {
                    __itemSearchParams = bundle.get("itemSearchParams") as ItemSearchParams?
                } else {
                    throw UnsupportedOperationException(ItemSearchParams::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __itemSearchParams = null
            }

            val __contentItem : ContentItem?
            if (bundle.containsKey("contentItem")) {
                if (Parcelable::class.java.isAssignableFrom(ContentItem::class.java) || Serializable::class.java.isAssignableFrom(ContentItem::class.java)) {
                    __contentItem = bundle.get("contentItem") as ContentItem?
                } else {
                    throw UnsupportedOperationException(ContentItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __contentItem = null
            }

            return PageFragmentArgs(__pageId, __itemId, __itemType, __itemSearchParams, __contentItem)
        }

    }

}
