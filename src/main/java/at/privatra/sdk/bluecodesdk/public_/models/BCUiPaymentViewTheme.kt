/*
 * Optional colour and background-image settings for the payment view; every field defaults to
 * null.
 */
package at.privatra.sdk.bluecodesdk.public_.models

data class BCUiPaymentViewTheme(
    val viewBackgroundColor: String? = null,
    val viewBackgroundImageUrl: String? = null,
    val primaryColor: String? = null,
    val secondaryColor: String? = null,
    val buttonTextColor: String? = null,
)
