/*
 * Merchant transaction state string. fromJson returns null for null input and throws JSONException
 * for malformed text or a missing transaction_state.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenMerchantTransactionStatus(
    val transactionState: String
) {
    companion object {
        fun fromJson(json: String?): BCTokenMerchantTransactionStatus? {
            return json?.let { JSONObject(it) }
                ?.let {
                    BCTokenMerchantTransactionStatus(
                        transactionState = it.getString("transaction_state")
                    )
                }
        }
    }
}
