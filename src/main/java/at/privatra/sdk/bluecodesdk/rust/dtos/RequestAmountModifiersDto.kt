package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson data holder whose only field maps to the JSON key identifier.
 */
data class RequestAmountModifiersDto(
    @SerializedName("identifier") val identifier: String,
)
