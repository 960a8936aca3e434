/*
 * Describes a settings menu banner: its label, severity type and an optional list of actions the
 * banner offers.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SettingsMenuItemBannerDto(
    @SerializedName("label")
    val label: String,
    @SerializedName("bannerType")
    val bannerType: SettingsMenuItemBannerType,
    @SerializedName("actions")
    val actions: List<SettingsMenuItemActionDto>?
)
