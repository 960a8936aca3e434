/*
 * Holds one menu action read from JSON: its label, action type and an optional url.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SettingsMenuItemActionDto(
    @SerializedName("label")
    val label: String,
    @SerializedName("url")
    val url: String?,
    @SerializedName("actionType")
    val actionType: SettingsMenuItemAction
)
