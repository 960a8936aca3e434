/*
 * Custom text to place with rendered content, tagged with its content type for Gson serialization.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class RendererCustomContentDto(
    @SerializedName("contentType")
    val contentType: RendererCustomContentTypesDto,

    @SerializedName("content")
    val content: String,
)
