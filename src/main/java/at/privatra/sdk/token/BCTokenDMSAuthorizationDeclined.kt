/*
 * Parses an authorisation-declined event from JSON into a BCTokenDMSEvent for one card. Only
 * trx_id is read through getNullableString.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDMSAuthorizationDeclined(
        override val cardId: String,
        val merchantName: String,
        val currencyCode: String,
        val currencySymbol: String,
        val authorisationAmount: Int,
        val transactionId: String?): BCTokenDMSEvent(cardId) {

    companion object {
        /**
         * The amount is read from the key amount, not authorisation_amount as in the confirmation
         * request. A null input gives null.
         */
        fun fromJson(jsonObject: JSONObject?): BCTokenDMSAuthorizationDeclined? {
            return jsonObject?.let {
                BCTokenDMSAuthorizationDeclined(
                        it.getString("card_id"),
                        it.getString("merchant_name"),
                        it.getString("currency_code"),
                        it.getString("currency_symbol"),
                        it.getInt("amount"),
                        it.getNullableString("trx_id"))
            }
        }
    }
}
