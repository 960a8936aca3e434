package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson data holder with one string field, serialized under the JSON name token.
 */
data class MerchantTokenCanceledDto(
    @SerializedName("token") val token: String,
)
