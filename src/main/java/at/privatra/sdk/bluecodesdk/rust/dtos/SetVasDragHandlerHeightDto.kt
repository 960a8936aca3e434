/*
 * Carries the VAS drag handler height as an integer under JSON key "value".
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class SetVasDragHandlerHeightDto(
    @SerializedName("value")
    val value: Int
)
