/*
 * Gson-mapped instruction to open a bottom sheet: the content type is required, while colour, url,
 * title, params, headers and user agent are optional and default to null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

import com.google.gson.annotations.SerializedName

data class OpenBottomSheetDto(
    @SerializedName("contentType") val contentType: BottomSheetContentType,
    @SerializedName("backgroundHexColor") val backgroundHexColor: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("params") val params: String? = null,
    @SerializedName("headers") val headers: List<KeyValuePairDto>? = null,
    @SerializedName("userAgent") val userAgent: String? = null,
)
