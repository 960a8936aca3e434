package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson data holder for a single string field named token in JSON.
 */
data class MerchantTokenApprovedDto(
    @SerializedName("token") val token: String,
)
