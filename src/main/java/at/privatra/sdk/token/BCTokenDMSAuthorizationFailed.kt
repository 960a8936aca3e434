package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

/**
 * Built only for DECLINED_GENERAL events; it carries the same fields as the successful
 * authorisation, so both parse identical JSON keys.
 */
internal data class BCTokenDMSAuthorizationFailed internal constructor(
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
        /** creates (nullable) ``BCTokenDMSAuthorizationFailed`` instance from given json object
         * returns null if the given value is null, throws if it can not be decoded */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject?): BCTokenDMSAuthorizationFailed? =
            json?.let {
                // Every key except "trx_id" is read with a throwing getter, so a missing or
                // mistyped "amount", "card_id" or merchant field aborts with JSONException rather
                // than yielding null.
                BCTokenDMSAuthorizationFailed(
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
