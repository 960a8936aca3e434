/*
 * Builds the confirmation result for setting a reusable merchant token from a JSON response, from
 * a UI-side token DTO alone, or from a timeout payload. Success results take the merchant name and
 * amount from the JSON but the card id from the UI DTO. Error and timeout results carry an empty
 * formatted amount.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.extenstions.formatAmount
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

data class SetReuseableMerchantTokenConfirmationResultDto(
    @SerializedName("resultType")
    val resultType: ReuseableMerchantTokenConfirmationResultType,
    @SerializedName("merchant")
    val merchant: String,
    @SerializedName("cardId")
    val cardId: String,
    @SerializedName("formattedAmount")
    val formattedAmount: String
) {
    companion object {
        @Throws(JSONException::class)
        fun toDto(
            json: String?,
            uiDto: ReuseableMerchantTokenDto,
            type: ReuseableMerchantTokenConfirmationResultType? = null
        ) = with(JSONObject(json)) {
            // An explicit type wins over the JSON "type" field, which is then not read; getString
            // and getInt throw JSONException when a key is missing.
            SetReuseableMerchantTokenConfirmationResultDto(
                type
                    ?: ReuseableMerchantTokenConfirmationResultType.toDto(getString("type")),
                merchant = getString("merchant_name"),
                cardId = uiDto.cardId,
                formattedAmount = getInt("recurring_amount").formatAmount(
                    getString("currency_symbol"),
                    uiDto.currencyCode
                )
            )
        }

        /**
         * Needs no JSON: it falls back to DECLINED when no type is given and takes the merchant
         * and card id from the UI DTO.
         */
        fun toErrorDto(
            uiDto: ReuseableMerchantTokenDto,
            type: ReuseableMerchantTokenConfirmationResultType? = null
        ) = SetReuseableMerchantTokenConfirmationResultDto(
            type
                ?: ReuseableMerchantTokenConfirmationResultType.DECLINED,
            merchant = uiDto.merchant,
            cardId = uiDto.cardId,
            formattedAmount = ""
        )

        fun toTimeoutDto(json: String) = with(JSONObject(json)) {
            SetReuseableMerchantTokenConfirmationResultDto(
                ReuseableMerchantTokenConfirmationResultType.TIMEOUT,
                getString("merchant_name"),
                getString("card_id"),
                formattedAmount = ""
            )
        }
    }
}
