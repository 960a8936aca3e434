/*
 * Reports whether a merchant token confirmation succeeded and which action it concerned.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SetMerchantTokenConfirmationResultDto(
    @SerializedName("isSuccessful")
    val isSuccessful: Boolean,
    @SerializedName("action")
    val action: String
)
