/*
 * Pairs a width rule with a height rule.
 */
package tv.accedo.one.core.model.components

data class RelativeSizes(
    val width: RelativeSize,
    val height: RelativeSize,
)
