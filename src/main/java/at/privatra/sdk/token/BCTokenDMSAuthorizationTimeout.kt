package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

/**
 * Built for DECLINED_CONFIRMATION_TIMEOUT; it has no currency fields and keeps the amount as text
 * rather than a number.
 */
data class BCTokenDMSAuthorizationTimeout internal constructor(
    /** the unique ID of the card used for the transaction */
    override val cardId: String,
    /** the formatted amount to authorise */
    val formattedAmount: String,
    /** the name of the merchant this authorisation is for */
    val merchantName: String,
    /** the unique transaction ID - might be null */
    val transactionId: String?,
) : BCTokenDMSEvent(cardId) {


    internal companion object {
        /** creates (nullable) ``BCTokenDMSAuthorizationTimeout`` instance from given json object
         * returns null if the given value is null, throws if it can not be decoded */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject?): BCTokenDMSAuthorizationTimeout? =
            json?.let {
                // Arguments are named, so their order differs from the constructor without effect;
                // "amount" is read with getString, so a numeric value is accepted as its text
                // form.
                BCTokenDMSAuthorizationTimeout(
                    cardId = it.getString("card_id"),
                    merchantName = it.getString("merchant_name"),
                    transactionId = it.getNullableString("trx_id"),
                    formattedAmount = it.getString("amount")
                )
            }
    }
}
