/*
 * Named sizes, each holding a fixed integer value.
 */
package tv.accedo.one.core.model.components

enum class Size(val value: Int) {
    XSMALL(6),
    SMALL(20),
    MEDIUM(36),
    LARGE(50),
    XLARGE(56),
    XXLARGE(68),
    XXXLARGE(132),
}
