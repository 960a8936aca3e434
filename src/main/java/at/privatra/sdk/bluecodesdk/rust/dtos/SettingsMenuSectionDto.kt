/*
 * A settings menu section with a required id and items, plus an optional title and icon URL,
 * serialized through Gson.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SettingsMenuSectionDto(@SerializedName("id") val id: String, @SerializedName("title") val title: String?, @SerializedName("iconUrl") val iconUrl: String?, @SerializedName("items") val items: List<SettingsMenuSectionItemDto>)
