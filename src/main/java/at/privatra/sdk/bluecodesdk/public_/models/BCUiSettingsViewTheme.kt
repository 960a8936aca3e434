/*
 * Settings view theme holding only an optional background colour, null by default.
 */
package at.privatra.sdk.bluecodesdk.public_.models

data class BCUiSettingsViewTheme(
    val viewBackgroundColor: String? = null
)
