/*
 * Converts a BCLegal into a LegalConfigDto, turning empty URL strings into null and leaving theme
 * and both link texts unset.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCLegal

internal fun BCLegal.toDto() = LegalConfigDto(
    urls = LegalAgreementsUrlDto(
        termsAndConditionsUrl = termsAndConditionsUrl.ifEmpty { null },
        dataPrivacyUrl = dataPrivacyUrl.ifEmpty { null }
    ),
    termsAndConditionsLinkText = null,
    dataPrivacyLinkText = null,
    theme = null
)
