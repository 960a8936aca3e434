/*
 * Describes one merchant location as Gson-mapped JSON: a record id, coordinates, and an optional
 * deletion flag and update time.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class AiMerchantSuggestionLocationDto(
    @SerializedName("merchantLocationId") val merchantLocationId: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("isDeleted") val isDeleted: Boolean?,
    @SerializedName("updatedAt") val updatedAt: Long?
)
