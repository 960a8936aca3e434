/*
 * Holds an amount with its divider, formatted text and currency details.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

data class AmountModifierValueDto(
    val amount: Int,
    val amountDivider: Int,
    val formattedAmount: String,
    val currency: String,
    val currencySymbol: String
)
