/*
 * Describes a progress-bar node whose progress is a template string, not a number. It has margins
 * but no Positionable sizing or weight.
 */
package tv.accedo.one.core.model.components.basic

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.defaultValues

/**
 * A progress bar whose value is a template giving the progress; height is the bar's thickness.
 * visibility has no default and must always be passed, even as null.
 */
data class ProgressBarComponent(
    override val id: String,
    val value: String = defaultValues.emptyStringValue,
    val height: Size = Size.MEDIUM,
    val margins: Margins = defaultValues.margins,
    override val visibility: Condition?,
) : OneComponent {

    /**
     * Bar thickness in dp.
     */
    enum class Size(val value: Int) {
        /**
         * Each constant carries its thickness in value, e.g. the default MEDIUM gives a 4 dp bar.
         */
        SMALL(2), MEDIUM(4), LARGE(8)
    }
}
