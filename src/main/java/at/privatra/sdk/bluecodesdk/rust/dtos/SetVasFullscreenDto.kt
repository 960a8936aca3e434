/*
 * Carries the VAS fullscreen flag as a boolean under JSON key "value".
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SetVasFullscreenDto(
    @SerializedName("value")
    val value: Boolean
)
