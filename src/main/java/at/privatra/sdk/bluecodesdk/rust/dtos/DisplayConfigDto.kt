package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Contains information about the display configuration.
 *
 * @param width             The device display width, in pixels.
 * @param height            The device display height, in pixels.
 * @param dpi               The device display density, in DPI (dots per inch).
 * @param contentScale      The scaling factor for the device content (default: 1.0).
 * @param isUsingSystemAccessibility Whether system accessibility settings are in use.
 * @param isScreenReaderEnabled Whether a screen reader is enabled.
 */
data class DisplayConfigDto internal constructor(
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("dpi")
    val dpi: Int = 0,
    @SerializedName("contentScale")
    val contentScale: Float = 1f,
    @SerializedName("isUsingSystemAccessibility")
    val isUsingSystemAccessibility: Boolean = false,
    @SerializedName("isScreenreaderEnabled")
    val isScreenReaderEnabled: Boolean = false
)
