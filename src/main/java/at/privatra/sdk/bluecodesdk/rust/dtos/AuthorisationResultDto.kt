/*
 * Holds an authorisation result's formatted amount, merchant and card id plus an optional
 * transactionId; its fields match AuthorisationDeclinedDto's name for name.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class AuthorisationResultDto(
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
