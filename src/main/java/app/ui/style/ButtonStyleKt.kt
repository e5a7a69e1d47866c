/*
 * Styles a Button for one ButtonComponent.Design, taking its background drawable and text colors
 * from ButtonStyles, each chosen by an exhaustive when over the three designs.
 */
package app.ui.style

import android.widget.Button
import tv.accedo.one.core.model.components.basic.ButtonComponent

fun Button.applyDesign(design: ButtonComponent.Design) {
    background = when (design) {
        ButtonComponent.Design.PRIMARY -> ButtonStyles.createPrimaryButtonBackground(context)
        ButtonComponent.Design.SECONDARY -> ButtonStyles.createSecondaryButtonBackground(context)
        ButtonComponent.Design.PROMO -> ButtonStyles.createPromoButtonBackground(context)
    }
    // Clearing the tint keeps the new drawable's own colors.
    backgroundTintList = null

    // Removes state-driven animations such as press elevation.
    stateListAnimator = null

    setTextColor(when (design) {
        ButtonComponent.Design.PRIMARY -> ButtonStyles.primaryButtonIconColors(context)
        ButtonComponent.Design.SECONDARY -> ButtonStyles.tertiaryButtonColors(context)
        ButtonComponent.Design.PROMO -> ButtonStyles.secondaryButtonStrokeColors(context)
    })
}
