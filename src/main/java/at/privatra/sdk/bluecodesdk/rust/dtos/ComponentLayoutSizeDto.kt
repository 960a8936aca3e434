/*
 * Optional width and height for one layout component; Gson uses keys id, width, height.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class ComponentLayoutSizeDto(
    @SerializedName("id") val id: LayoutComponent,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
)
