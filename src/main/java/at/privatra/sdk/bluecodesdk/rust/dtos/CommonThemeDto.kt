package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 */
data class CommonThemeDto(
    @SerializedName("fullRoundedButtons")
    val fullRoundedButtons: Boolean?,
    @SerializedName("paddingTop")
    val paddingTop: Int?
)
