/*
 * Carries the data of a merchant token request, which Gson serializes under the keys given in its
 * annotations.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * The amount appears both raw and formatted, both as strings; only message may be null.
 */
internal data class MerchantTokenRequestDto(
    @SerializedName("cardId")
    val cardId: String,
    @SerializedName("merchantToken")
    val merchantToken: String,
    @SerializedName("formattedAmount")
    val formattedAmount: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("currencySymbol")
    val currencySymbol: String,
    @SerializedName("merchant")
    val merchant: String,
    @SerializedName("message")
    val message: String?
)
