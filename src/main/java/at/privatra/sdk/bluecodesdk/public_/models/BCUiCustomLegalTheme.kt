/*
 * Colour strings for the legal view; any of them may be null.
 */
package at.privatra.sdk.bluecodesdk.public_.models

data class BCUiCustomLegalTheme(
    val viewBackgroundColor: String?,
    val primaryColor: String?,
    val secondaryColor: String?,
    val buttonTextColor: String?
)
