/*
 * Declares explicit dimensions, each map keyed by SizeEnum, so a size class missing from a map has
 * no value.
 */
package tv.accedo.one.core.model.components

/**
 * A component with explicit widths, heights and "W:H" aspect ratios per size class.
 */
interface ExplicitlySizeable {
    val contentWidth: HashMap<SizeEnum, Int>
    val contentHeight: HashMap<SizeEnum, Int>
    val aspectRatios: HashMap<SizeEnum, String>
}
