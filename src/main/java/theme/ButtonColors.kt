/*
 * Each property is an Int colour resource id; several controls share one id, so changing a colour
 * in resources restyles every property that names it.
 */
package theme

import com.farmjournalradio.my.farm.radio.R

/**
 * The theme colour each control part is drawn with; a backend theme colour of the same resource
 * name overrides it (see getThemeColor).
 */
object ButtonColors {
    val primaryButtonBackground = R.color.buttonPrimaryBackground
    /**
     * Same id as the background, so the primary border blends into its fill.
     */
    val primaryButtonBorder = R.color.buttonPrimaryBackground
    val primaryButtonText = R.color.buttonPrimaryForeground
    val primaryIconColor = R.color.buttonPrimaryForeground
    /**
     * Secondary buttons take the page's secondary background rather than a button colour.
     */
    val secondaryButtonBackground = R.color.pageSecondaryBackground
    val secondaryButtonBorder = R.color.buttonSecondaryForeground
    val secondaryButtonText = R.color.buttonSecondaryForeground
    val secondaryIconColor = R.color.buttonSecondaryForeground
    val promoButtonBackground = R.color.pageHighlightForeground
    val promoButtonBorder = R.color.pageHighlightForeground
    /**
     * Promo text and icon use the page background colour on a fill of the page highlight colour.
     */
    val promoButtonText = R.color.pageBackground
    val promoIconColor = R.color.pageBackground
    val focusAccent = R.color.itemFocusFrame
    /**
     * focusAccent and focusBox share itemFocusFrame, as menuBackground and menuGradient share
     * menuOpaqueBackground.
     */
    val focusBox = R.color.itemFocusFrame
    val focusBoxContent = R.color.pageBackground
    val focusContent = R.color.pageHeadingForeground
    val selectedAccent = R.color.primary
    val highlight = R.color.pageHighlightForeground
    val menuBackground = R.color.menuOpaqueBackground
    val menuGradient = R.color.menuOpaqueBackground
    val screenBackground = R.color.pageBackground
    val searchFieldBackground = R.color.inputBackground
    val searchFieldContent = R.color.inputForeground
    val roundedSurface = R.color.pageSecondaryBackground
    val progressColor = R.color.videoPlayerAccent
    val progressTint = R.color.selectionControlsForeground
    val spinner = R.color.selectionControlsForeground
    val borderColor = R.color.selectionControlsBackground
}
