/*
 * Details of a reusable merchant token for Gson serialization: identifiers, card, amount with
 * currency, merchant and an optional payload to sign. Only payloadToSign may be null, and amount
 * is held as a String.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class ReuseableMerchantTokenDto(
    @SerializedName("payloadToSign")
    val payloadToSign: String?,

    @SerializedName("recurringTokenId")
    val recurringTokenId: String,

    @SerializedName("uniqueId")
    val uniqueId: String,

    @SerializedName("cardId")
    val cardId: String,

    @SerializedName("amount")
    val amount: String,

    @SerializedName("currencySymbol")
    val currencySymbol: String,

    @SerializedName("currencyCode")
    val currencyCode: String,

    @SerializedName("merchant")
    val merchant: String,
)
