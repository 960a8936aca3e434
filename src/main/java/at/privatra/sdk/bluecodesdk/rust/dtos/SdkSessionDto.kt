package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson data holder with one string field, serialized under the JSON name id.
 */
data class SdkSessionDto(
    @SerializedName("id") val id: String,
)
