package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 */
enum class CardOverlayTypes {
    /**
     * Serialized names are the wire values; UNKNOWN_OVERLAY_TYPE is what toDto() sends when no
     * type is set.
     */
    @SerializedName("warning")
    WARNING,

    @SerializedName("blocker")
    BLOCKER,

    /**
     * Fallback used when the overlay has no type.
     */
    @SerializedName("unknownOverlayType")
    UNKNOWN_OVERLAY_TYPE,
}
