package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 */
enum class CardOverlayDisplayStrategies {
    /**
     * The serialized names are the wire values; renaming a constant keeps the format, changing a
     * name string does not.
     */
    @SerializedName("icon")
    ICON,

    @SerializedName("immediate")
    IMMEDIATE,

    /**
     * Used to display some simple information after a successful transaction.
     */
    @SerializedName("paymentSuccess")
    PAYMENT_SUCCESS,

    /**
     * Fallback used when the overlay has no display strategy.
     */
    @SerializedName("unknownDisplayStrategy")
    UNKNOWN_DISPLAY_STRATEGY,
}
