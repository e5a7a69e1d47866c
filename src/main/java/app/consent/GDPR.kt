/*
 * Holds consent choices for standard purposes, vendors, custom purposes, additional consents and
 * custom vendors as plain lists of ids, with every field defaulting to empty so a consent can be
 * built with no arguments.
 */
package app.consent

data class GdprConsent(
    val purposeConsents: List<Int> = listOf(),
    val vendorConsents: List<Int> = listOf(),
    val customPurposeConsents: List<Int> = listOf(),
    val additionalConsents: List<Int> = listOf(),
    val customVendorConsents: List<CustomVendorConsent> = listOf()
) {
    data class CustomVendorConsent (
        val id: String = "",
        val vendorId: String = "",
        val internalId: String = "",
        val allowed: Boolean = true,
        val purposes: Map<Int, Boolean> = mapOf()
    )

    object PurposeInfo {
        val purposeNames: Map<Int, String> = mapOf(
            1 to "storeAccessDeviceInfo",
            2 to "selectBasicAds",
            3 to "createPersonalizedAdsProfile",
            4 to "selectPersonalizedAds",
            5 to "createPersonalizedContentProfile",
            6 to "selectPersonalizedContent",
            7 to "measureAdPerformance",
            8 to "measureContentPerformance",
            9 to "applyMarketResearchForAudienceInsights",
            10 to "productImprovement"
        )
        /**
         * Follows the map's insertion order, so the ids come out as 1 through 10.
         */
        val purposeIds: List<Int> = purposeNames.keys.toList()
    }
}
