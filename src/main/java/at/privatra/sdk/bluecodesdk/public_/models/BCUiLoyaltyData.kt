package at.privatra.sdk.bluecodesdk.public_.models

/**
 * The Loyalty Data to be added at the payment.
 */
class BCUiLoyaltyData {
    /**
     * Keyed by identifier, so adding the same identifier twice keeps only the last value.
     */
    private val loyaltyData = hashMapOf<String, String>()

    /**
     * Can be used to add a loyalty membership to a payment.
     *
     * @param loyaltyIdentifier Identifier of the loyalty program
     * @param value Value of a membership for the given [loyaltyIdentifier]
     */
    fun addLoyaltyData(loyaltyIdentifier: String, value: String) {
        loyaltyData[loyaltyIdentifier] = value
    }

    fun clearData() {
        loyaltyData.clear()
    }

    /**
     * Builds escaped JSON for embedding in another string; keys and values are inserted unescaped.
     * Empty data gives the memberships wrapper with an empty list.
     */
    internal fun toJsonString(): String {
        return loyaltyData.map {
            "{\\\"identifier\\\" : \\\"${it.key}\\\", \\\"value\\\" : \\\"${it.value}\\\"}"
        }.joinToString(",", prefix = "{\\\"memberships\\\": [", postfix = "]}")
    }
}
