/*
 * Carries a layout component's top and bottom offsets as JSON; bottom defaults to 0 when the
 * object is built in Kotlin without it.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class LayoutPositionDto(
    @SerializedName("id") val id: LayoutComponent,
    @SerializedName("top") val top: Int,
    @SerializedName("bottom") val bottom: Int = 0,
)
