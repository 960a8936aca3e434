/*
 * Parses an authorisation confirmation event from a JSON object into a typed BCTokenDMSEvent tied
 * to one card id. fromJson maps snake_case keys onto the constructor parameters in order.
 * header_message, swipe_message and trx_id go through getNullableString, and every other field is
 * required.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDMSAuthorizationConfirmationRequest(
        override val cardId: String,
        val headerMessage: String?,
        val merchantName: String,
        val currencyCode: String,
        val currencySymbol: String,
        val authorisationAmount: Int,
        val authorisationId: String,
        val swipeMessage: String?,
        val uniqueRequestId: String,
        val transactionId: String?) : BCTokenDMSEvent(cardId) {

    companion object {
        /**
         * A null input gives null. A missing required key such as card_id makes org.json throw
         * JSONException rather than return null.
         */
        fun fromJson(jsonObject: JSONObject?): BCTokenDMSAuthorizationConfirmationRequest? {
            return jsonObject?.let { json ->
                BCTokenDMSAuthorizationConfirmationRequest(
                        json.getString("card_id"),
                        json.getNullableString("header_message"),
                        json.getString("merchant_name"),
                        json.getString("currency_code"),
                        json.getString("currency_symbol"),
                        json.getInt("authorisation_amount"),
                        json.getString("authorisation_id"),
                        json.getNullableString("swipe_message"),
                        json.getString("unique_request_id"),
                        json.getNullableString("trx_id"))
            }
        }
    }
}
