/*
 * Describes one serializable menu entry: a required id, how the entry is drawn, an optional action
 * and an optional visibility condition. Every field except id has a default, so a decoded entry
 * can carry only its id.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.basic.ButtonComponent

@Serializable
data class MenuItem(
    val id: String,
    val display: Display = Display(),
    val action: OneAction? = null,
    val visibility: Condition? = null,
) {
    /**
     * With no values given, a Display is a TEXT entry with an empty title, an empty icon and the
     * PRIMARY button design.
     */
    @Serializable
    data class Display(
        val type: DisplayType = DisplayType.TEXT,
        val title: String = "",
        val icon: String = "",
        val buttonVariant: ButtonComponent.Design = ButtonComponent.Design.PRIMARY,
    ) {
        enum class DisplayType {
            TEXT,
            ICON,
            ICON_TEXT,
            BUTTON,
        }
    }

    companion object {
        /**
         * Prebuilt ICON entry whose icon is a "{{...}}" template string and whose visibility
         * condition compares user.isLoggedIn for equality with true.
         */
        val TVE_LOGO = MenuItem(
            id = "mvpdLogo",
            display = Display(
                type = Display.DisplayType.ICON,
                icon = "{{tve.mvpd.logoUrl}}",
            ),
            visibility = Condition(
                subject = "user.isLoggedIn",
                operator = Condition.Operator.EQ,
                value = true,
            ),
        )
    }
}
