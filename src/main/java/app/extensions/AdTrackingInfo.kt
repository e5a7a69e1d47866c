package app.extensions

/**
 * Information of the advertising service provider on the device.
 */
data class AdTrackingInfo(
    val adIdType: String,
    val adId: String,
    val limitAdTracking: Boolean,
)
