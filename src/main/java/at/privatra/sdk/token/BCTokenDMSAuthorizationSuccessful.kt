package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

/**
 * Built only for APPROVED events and, unlike the failed variant, visible outside the module; its
 * fields mirror the failed event one for one.
 */
data class BCTokenDMSAuthorizationSuccessful internal constructor(
    /** the unique ID of the card used for the transaction */
    override val cardId: String,
    /** the name of the merchant this authorisation is for */
    val merchantName: String,
    /** the currency code, 3 letters: e.g., EUR */
    val currencyCode: String,
    /** the currency symbol, e.g., € */
    val currencySymbol: String,
    /** the amount to authorise as an (formatted) Integer */
    val authorisationAmount: Int,
    /** the unique transaction ID - might be null */
    val transactionId: String?
) : BCTokenDMSEvent(cardId) {

    internal companion object {
        /** creates (nullable) ``BCTokenDMSAuthorizationSuccessful`` instance from given json object
         * returns null if the given value is null, throws if it can not be decoded */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject?): BCTokenDMSAuthorizationSuccessful? =
            json?.let {
                // "amount" must be an integer-convertible value here, while the timeout event
                // reads the same key as a string.
                BCTokenDMSAuthorizationSuccessful(
                    cardId = it.getString("card_id"),
                    merchantName = it.getString("merchant_name"),
                    currencyCode = it.getString("currency_code"),
                    currencySymbol = it.getString("currency_symbol"),
                    authorisationAmount = it.getInt("amount"),
                    transactionId = it.getNullableString("trx_id")
                )
            }
    }
}
