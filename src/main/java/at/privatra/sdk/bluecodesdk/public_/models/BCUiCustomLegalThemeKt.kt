/*
 * Copies a legal theme field by field into the internal LegalThemeDto, passing null values through
 * unchanged.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import at.privatra.sdk.bluecodesdk.rust.dtos.LegalThemeDto

internal fun BCUiCustomLegalTheme.toDto(): LegalThemeDto {
    return LegalThemeDto(
        viewBackgroundColor = viewBackgroundColor,
        primaryColor = primaryColor,
        secondaryColor = secondaryColor,
        buttonTextColor = buttonTextColor
    )
}
