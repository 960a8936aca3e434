package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson data holder for one string pair, with JSON names key and value.
 */
data class KeyValuePairDto(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String,
)
