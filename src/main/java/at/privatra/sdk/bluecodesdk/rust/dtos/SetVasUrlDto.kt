package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson data holder for a single string field named url in JSON.
 */
data class SetVasUrlDto(
    @SerializedName("url") val url: String,
)
