/*
 * Plain pair of a non-null label string and value string.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

data class WalletPartnerLogo(
    val label: String,
    val value: String
)
