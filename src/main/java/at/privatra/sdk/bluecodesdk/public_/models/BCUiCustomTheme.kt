/*
 * Groups the common, settings-view and payment-view themes; any section may be null.
 */
package at.privatra.sdk.bluecodesdk.public_.models

data class BCUiCustomTheme(
    val commonStyles: BCUiCommonTheme?,
    val settingsView: BCUiSettingsViewTheme?,
    val paymentView: BCUiPaymentViewTheme?
)
