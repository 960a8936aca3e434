/*
 * References a merchant location by id together with a lastUpdate value held as a Long.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class LocalSuggestionRefDto(
    @SerializedName("merchantLocationId")
    val merchantLocationId: String,
    @SerializedName("lastUpdate")
    val lastUpdate: Long
)
