/*
 * Holds the declined authorisation's formatted amount, merchant and card id, mapped by Gson
 * through the serialized names; only transactionId is nullable.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class AuthorisationDeclinedDto(
    /* Mandatory */
    @SerializedName("formattedAmount")
    val formattedAmount: String,
    /* Mandatory */
    @SerializedName("merchant")
    val merchant: String,
    /* Mandatory */
    @SerializedName("cardId")
    val cardId: String,
    /* Optional */
    @SerializedName("transactionId")
    val transactionId: String?
)
