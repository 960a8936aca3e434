/*
 * Holds one exchange modifier as eight plain values, with equality and hashing written out by hand
 * over every field.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

data class ExchangeModifierDto(
    val name: String,
    val valueType: String,
    val paymentScheme: String,
    val amount: Int,
    val amountDivider: Int,
    val formattedAmount: String,
    val currency: String,
    val currencySymbol: String,
) {
    /**
     * Two instances are equal only when all eight fields match; the identity check returns early,
     * and any object of another type gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExchangeModifierDto) return false
        if (name != other.name) return false
        if (valueType != other.valueType) return false
        if (paymentScheme != other.paymentScheme) return false
        if (amount != other.amount) return false
        if (amountDivider != other.amountDivider) return false
        if (formattedAmount != other.formattedAmount) return false
        if (currency != other.currency) return false
        if (currencySymbol != other.currencySymbol) return false
        return true
    }

    /**
     * Folds each field's hash into the running result with multiplier 31 in declaration order, so
     * equal instances, which share every field, always get the same hash.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + valueType.hashCode()
        result = 31 * result + paymentScheme.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + amountDivider.hashCode()
        result = 31 * result + formattedAmount.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + currencySymbol.hashCode()
        return result
    }

}
