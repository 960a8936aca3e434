/*
 * A plain data class that groups the modifier lists applied before and after the exchange rate,
 * together with the original, optional converted and user amounts.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

/**
 * Equality and hashing cover all five properties, including the order of items in both modifier
 * lists.
 */
data class AmountModifiersDto(
    val preExchangeRateModifiers: List<ExchangeModifierDto>,
    val postExchangeRateModifiers: List<ExchangeModifierDto>,
    val originalAmount: AmountModifierValueDto,
    val convertedAmount: ConvertedAmountModifierValueDto?,
    val userAmount: AmountModifierValueDto
)
