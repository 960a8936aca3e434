/*
 * Server reply for a registered merchant transaction, built from a JSON string by fromJson.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenMerchantTransactionRegistered(
    val checkinCode: String,
    val transactionId: String,
    val acquirerAuthorizationId: String?
) {
    companion object {
        /**
         * Null json yields null. Malformed text, or a missing checkin_code or transaction_id,
         * makes JSONObject throw JSONException instead.
         */
        fun fromJson(json: String?): BCTokenMerchantTransactionRegistered? {
            return json?.let { JSONObject(it) }
                ?.let {
                    BCTokenMerchantTransactionRegistered(
                        checkinCode = it.getString("checkin_code"),
                        transactionId = it.getString("transaction_id"),
                        acquirerAuthorizationId = it.getNullableString("acquirer_authorization_id")
                    )
                }
        }
    }
}
