/*
 * Layout choices for rendering, serialized by Gson under each annotated name.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class RenderLayoutTypesDto {
    @SerializedName("cardRenderLayout")
    CARD_LAYOUT,

    @SerializedName("defaultRenderLayout")
    DEFAULT_LAYOUT
}
