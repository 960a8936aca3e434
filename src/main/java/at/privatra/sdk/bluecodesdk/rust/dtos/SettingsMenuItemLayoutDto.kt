/*
 * Carries a settings menu item's two labels, plus an optional layout type and action list, mapped
 * to JSON keys through Gson annotations.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SettingsMenuItemLayoutDto(@SerializedName("descriptionLabel") val descriptionLabel: String, @SerializedName("valueLabel") val valueLabel: String, @SerializedName("layoutType") val layoutType: SettingsMenuItemLayout?, @SerializedName("actions") val actions: List<SettingsMenuItemActionDto>?)
