package tv.accedo.one.core.model.components

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class NavBar(
    val style: NavBarStyle = NavBarStyle(),
) {

    @Keep
    @Serializable
    data class NavBarStyle(
        val background: String = Background.OPAQUE,
        /**
         * Shows at the center of the nav bar
         * @param type The type of the item.
         * @param value The value of the item.
         */
        val center: Item = Item(),
    ) {
        /**
         * Background and item types are plain string constants rather than enums, so fields typed
         * String accept values outside these sets.
         */
        class Background {
            companion object {
                const val OPAQUE = "OPAQUE"
                const val GRADIENT = "GRADIENT"
            }
        }

        @Keep
        @Serializable
        data class Item(
            val type: String = Item.TEXT,
            val value: String = "",
        ) {
            companion object {
                const val NONE = "NONE"
                const val TEXT = "TEXT"
                const val IMAGE = "IMAGE"
            }
        }

        companion object {
            /**
             * A preset centre item that shows an image. Its value is a braced template string, not
             * a literal address.
             */
            val TVE_LOGO = Item(Item.IMAGE, "{{tve.mvpd.logoUrl}}")
        }
    }


}
