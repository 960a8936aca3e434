/*
 * Lists layout components; Gson reads the names header, footer and unknownComponent into these
 * constants.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class CustomLayoutComponent{
    @SerializedName("header") HEADER,
    @SerializedName("footer") FOOTER,
    @SerializedName("unknownComponent") UNKNOWN_COMPONENT
}
