/*
 * Describes one overlay button with its label, action, URL and target, each read by Gson from the
 * JSON key of the same name and possibly null.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal data class BCTokenDtoOverlayButton(
    @SerializedName("label") val label: String?,
    @SerializedName("action") val action: BCTokenDtoOverlayAction?,
    @SerializedName("url") val url: String?,
    @SerializedName("target") val target: BCTokenDtoOverlayTarget?,
)
