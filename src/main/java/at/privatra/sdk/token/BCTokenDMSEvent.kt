/*
 * Turns a JSON payload into the BCTokenDMSEvent subclass chosen by its BCTokenDMSType, and leaves
 * the reading of fields to that subclass's fromJson.
 */
package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

sealed class BCTokenDMSEvent(
    /** the unique ID of the card used for the transaction */
    open val cardId: String
) {
    internal companion object {
        @Throws(JSONException::class)
        fun fromJson(type: BCTokenDMSType, json: JSONObject?): BCTokenDMSEvent? =
            when(type) {
                BCTokenDMSType.CONFIRMATION_REQUEST -> BCTokenDMSAuthorizationConfirmationRequest.fromJson(json)
                BCTokenDMSType.APPROVED -> BCTokenDMSAuthorizationSuccessful.fromJson(json)
                // A user decline builds no event, so null comes back even when the payload is not
                // null.
                BCTokenDMSType.DECLINED_BY_USER -> null
                // For DECLINED_GENERAL, APPROVED and DECLINED_CONFIRMATION_TIMEOUT, a null payload
                // gives null and a missing required key throws JSONException.
                BCTokenDMSType.DECLINED_GENERAL -> BCTokenDMSAuthorizationFailed.fromJson(json)
                BCTokenDMSType.DECLINED_ISSUER_NOT_SUPPORTED -> BCTokenDMSAuthorizationDeclined.fromJson(json)
                BCTokenDMSType.DECLINED_CONFIRMATION_TIMEOUT -> BCTokenDMSAuthorizationTimeout.fromJson(json)
            }
    }
}
