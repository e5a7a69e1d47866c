/*
 * Extension helpers over consent models. They check a consent state against per-type rules, join
 * CCPA fields into one string, and look up vendor and purpose entries, returning null when nothing
 * matches.
 */
package consent

import app.consent.GdprConsent
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

fun ConsentManagementPlugin.ConsentState.isConsentIncomplete(): Boolean {
    return when (type) {
        ConsentManagementPlugin.ConsentType.CCPA -> {
            // Any option other than YES counts as incomplete.
            ccpa.optOutSale != CCPA.Option.YES
        }
        ConsentManagementPlugin.ConsentType.GDPR -> {
            val requiredPurposes = listOf(3, 4)
            // True only when purposes 3 and 4 are both present.
            gdpr.purposeConsents.containsAll(requiredPurposes)
        }
        else -> false
    }
}

fun CCPA.toConsentString(): String {
    return version + notice.code + optOutSale.code + lspaCovered.code
}

fun GdprConsent.findByInternalId(internalId: String): GdprConsent.CustomVendorConsent? {
    return customVendorConsents.find { it.internalId == internalId }
}

fun GdprConsent.PurposeInfo.getPurposeName(purpose: Int): String? {
    return purposeNames[purpose]
}
