/*
 * Currency code (EUR by default), optional symbol, and Int.MIN_VALUE as the error-amount sentinel.
 */
package at.privatra.sdk.ui.business.models

data class Currency(
    val currencyCode: String = "EUR",
    val currencySymbol: String? = null,
) {
    companion object {
        /**
         * Error amount
         */
        const val ERROR_AMOUNT = Int.MIN_VALUE
    }
}
