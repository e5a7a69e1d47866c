package tv.accedo.one.core.model.components

/**
 * Automatic sliding of a slider, every interval milliseconds.
 */
data class AutoSlide(val interval: Long)
