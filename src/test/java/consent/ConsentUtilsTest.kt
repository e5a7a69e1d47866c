/*
 * Checks isConsentIncomplete for each consent type and the CCPA string form. A CCPA state is
 * complete when notice was given and the sale was opted out, but incomplete when only optOutSale
 * NO is set. A GDPR state is incomplete with purposes 1, 3 and 4 and complete with purpose 3
 * alone. A state with no type is not treated as incomplete.
 */
package consent

import app.consent.GdprConsent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentState
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentType

class ConsentUtilsTest {

    @Test
    fun consentRulesFollowTheConsentType() {
        val optedOut = CCPA(notice = CCPA.Option.YES, optOutSale = CCPA.Option.YES, lspaCovered = CCPA.Option.NO)
        assertFalse(ConsentState(ConsentType.CCPA, ccpa = optedOut).isConsentIncomplete())
        assertTrue(ConsentState(ConsentType.CCPA, ccpa = CCPA(optOutSale = CCPA.Option.NO)).isConsentIncomplete())
        assertTrue(ConsentState(ConsentType.GDPR, gdpr = GdprConsent(purposeConsents = listOf(1, 3, 4))).isConsentIncomplete())
        assertFalse(ConsentState(ConsentType.GDPR, gdpr = GdprConsent(purposeConsents = listOf(3))).isConsentIncomplete())
        assertFalse(ConsentState(null).isConsentIncomplete())
        // Worked example: a leading 1, then Y, Y and N for notice, opt-out of sale and LSPA
        // coverage, in that order.
        assertEquals("1YYN", optedOut.toConsentString())
    }
}
