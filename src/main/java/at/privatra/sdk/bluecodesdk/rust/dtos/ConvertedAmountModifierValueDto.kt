/*
 * Pairs an amount before and after currency conversion, each with its divider, formatted text,
 * currency code and symbol.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

data class ConvertedAmountModifierValueDto(
    val fromAmount: Int,
    val fromAmountDivider: Int,
    val fromFormattedAmount: String,
    val fromCurrency: String,
    val fromCurrencySymbol: String,

    val toAmount: Int,
    val toAmountDivider: Int,
    val toFormattedAmount: String,
    val toCurrency: String,
    val toCurrencySymbol: String,
)
