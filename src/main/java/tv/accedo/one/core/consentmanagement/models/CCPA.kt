/*
 * Holds a CCPA consent whose three answers default to NOT_APPLICABLE, with version "1"; each
 * Option keeps its one-character code for encoding.
 */
package tv.accedo.one.core.consentmanagement.models

/** A CCPA consent: the US privacy version and its three answers, each a one-character code. */
data class CCPA(
    val version: String = "1",
    val notice: Option = Option.NOT_APPLICABLE,
    val optOutSale: Option = Option.NOT_APPLICABLE,
    val lspaCovered: Option = Option.NOT_APPLICABLE
) {
    enum class Option(val code: String) { YES("Y"), NO("N"), NOT_APPLICABLE("-") }
}
