/*
 * Parses a JSON currency exchange payload with Gson and then fills the four formatted text fields
 * from the parsed amounts, currencies and symbols. These fields are vars because they are written
 * only after Gson has built the object.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.extenstions.formatAmount
import at.privatra.sdk.bluecodesdk.rust.extenstions.fractionDigits
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

internal data class CurrencyExchangeDto(
    val paymentScheme: String,
    val rate: Double,
    val fromAmount: Int,
    val fromAmountDivider: Int,
    var fromFormattedDefault: String,
    var fromFormattedAmount: String,
    val fromCurrency: String,
    val fromCurrencySymbol: String,
    val toAmount: Int,
    val toAmountDivider: Int,
    var toFormattedDefault: String,
    var toFormattedAmount: String,
    val toCurrency: String,
    val toCurrencySymbol: String
) {
    companion object {
        /**
         * Returns null for null input; otherwise Gson maps snake_case keys such as from_amount
         * onto the camelCase properties.
         */
        fun fromJson(json: String?): CurrencyExchangeDto? {
            return json?.let {
                GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                    .fromJson(it, CurrencyExchangeDto::class.java).apply {
                        // Overwrites any formatted values from the JSON. The source default
                        // renders the fixed amount 100 with the source divider's fraction digits.
                        fromFormattedDefault =100.formatAmount(
                            this.fromCurrencySymbol, this.fromCurrency,
                            this.fromAmountDivider.fractionDigits
                        )
                        fromFormattedAmount = this.fromAmount.formatAmount(
                            this.fromCurrencySymbol, this.fromCurrency,
                            this.fromAmountDivider.fractionDigits
                        )
                        // The target default renders the rate itself with a fixed 6 fraction
                        // digits rather than the target divider's count.
                        toFormattedDefault = this.rate.formatAmount(
                            this.toCurrencySymbol, this.toCurrency,
                            6
                        )
                        toFormattedAmount = this.toAmount.formatAmount(
                            this.toCurrencySymbol, this.toCurrency,
                            this.toAmountDivider.fractionDigits
                        )
                    }
            }
        }
    }
}
