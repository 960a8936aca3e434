/*
 * Lists banner severities, and Gson maps the JSON strings warning, error and info to these
 * constants.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class SettingsMenuItemBannerType(val value: String) {
    @SerializedName("warning")
    WARNING("warning"),

    @SerializedName("error")
    ERROR("error"),

    @SerializedName("info")
    INFO("info")
    ;
}
