/*
 * Builds a reusable merchant token request from a snake_case JSON string and exposes its fields
 * under camelCase names that Gson uses when serializing it. toDto reads each field with org.json,
 * derives a display amount through formatAmount, and keeps the input string unchanged as the
 * payload to sign. A missing required key makes getString or getInt throw JSONException, so toDto
 * either returns a complete object or throws.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.extenstions.formatAmount
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class ReuseableMerchantTokenRequestDto(
    @SerializedName("payloadToSign")
    val payloadToSign: String,
    @SerializedName("uniqueRequestId")
    val uniqueRequestId: String,
    @SerializedName("recurringTokenId")
    val recurringTokenId: String,
    @SerializedName("formattedAmount")
    val formattedAmount: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("currencySymbol")
    val currencySymbol: String,
    @SerializedName("currencyCode")
    val currencyCode: String,
    @SerializedName("cardId")
    val cardId: String,
    @SerializedName("merchant")
    val merchant: String,
    @SerializedName("headerLabel")
    val headerLabel: String?,
    @SerializedName("footerLabel")
    val footerLabel: String?,
) {
    companion object {
        fun toDto(json: String): ReuseableMerchantTokenRequestDto {
            val jsonObject = JSONObject(json)
            val cardId = jsonObject.getString("card_id")
            val uniqueRequestId = jsonObject.getString("unique_request_id")
            val merchantName = jsonObject.getString("merchant_name")

            // recurring_amount is read here as an Int for formatting and read again below as a
            // string, so it must parse as an integer or the whole call fails.
            val formattedAmount =
                jsonObject.getInt("recurring_amount").formatAmount(
                    jsonObject.getString("currency_symbol"),
                    jsonObject.getString("currency_code")
                )
            val amount = jsonObject.getString("recurring_amount")
            val currencySymbol = jsonObject.getString("currency_symbol")
            val currencyCode = jsonObject.getString("currency_code")
            val recurringTokenId = jsonObject.getString("recurring_token_id")
            // optString returns an empty string rather than null for a missing key, so labels
            // built here are never null.
            val headerLabel = jsonObject.optString("header_label")
            val footerLabel = jsonObject.optString("footer_label")

            // payloadToSign receives the exact input text rather than a re-serialized copy, so its
            // characters stay as they were received.
            return ReuseableMerchantTokenRequestDto(
                payloadToSign = json,
                uniqueRequestId = uniqueRequestId,
                recurringTokenId = recurringTokenId,
                formattedAmount = formattedAmount,
                amount = amount,
                currencySymbol = currencySymbol,
                currencyCode = currencyCode,
                cardId = cardId,
                merchant = merchantName,
                headerLabel = headerLabel,
                footerLabel = footerLabel
            )
        }
    }
}
