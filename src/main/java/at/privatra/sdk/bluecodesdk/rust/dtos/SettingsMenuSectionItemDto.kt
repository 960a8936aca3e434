/*
 * One entry of a settings menu section, optionally holding a nested layout, a banner, text, an
 * icon given as a URL or Base64 string, and a link.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Only hasToggle is non-nullable; every other property may be null.
 */
data class SettingsMenuSectionItemDto(@SerializedName("itemId") val itemId: String?, @SerializedName("itemLayout") val itemLayout: SettingsMenuItemLayoutDto?, @SerializedName("itemBanner") val itemBanner: SettingsMenuItemBannerDto?, @SerializedName("title") val title: String?, @SerializedName("body") val body: String?, @SerializedName("iconUrl") val iconUrl: String?, @SerializedName("iconBase64") val iconBase64: String?, @SerializedName("menuItemUrl") val menuItemUrl: String?, @SerializedName("hasToggle") val hasToggle: Boolean)
