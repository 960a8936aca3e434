/*
 * Pairs an optional id with the data of a settings menu section item, both read by Gson.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class CustomMenuSectionItemDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName("data")
    val data: SettingsMenuSectionItemDto,
)
