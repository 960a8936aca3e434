/*
 * Names layout components for Gson, mapping CARDS and UNKNOWN_COMPONENT to camelCase JSON strings.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class LayoutComponent {

    @SerializedName("cards")
    CARDS,

    @SerializedName("unknownComponent")
    UNKNOWN_COMPONENT,
}
