/*
 * Four nullable colour strings for background, primary, secondary and button text, keyed by Gson.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * No colour format is checked here; each value passes through as the given string.
 */
data class WelcomeThemeDto(
    @SerializedName("viewBackgroundColor")
    val viewBackgroundColor: String?,
    @SerializedName("primaryColor")
    val primaryColor: String?,
    @SerializedName("secondaryColor")
    val secondaryColor: String?,
    @SerializedName("buttonTextColor")
    val buttonTextColor: String?,
)
