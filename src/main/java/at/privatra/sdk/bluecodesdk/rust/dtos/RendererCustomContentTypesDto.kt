/*
 * Positions for custom content, with UNKNOWN_CUSTOM_CONTENT_TYPE as a named fallback besides
 * prefix and suffix.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class RendererCustomContentTypesDto {
    @SerializedName("prefix")
    PREFIX,

    @SerializedName("suffix")
    SUFFIX,

    @SerializedName("unknownCustomContentType")
    UNKNOWN_CUSTOM_CONTENT_TYPE
}
