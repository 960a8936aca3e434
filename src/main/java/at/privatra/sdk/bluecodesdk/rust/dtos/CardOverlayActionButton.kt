package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Represents an action button which is displayed as part of a [BCOverlay].
 *
 * @property text Text displayed on the button.
 * @property action Action to be performed when button is clicked.
 * @property target Target (where)
 * @property url URL that the button leads to on click.
 */
data class CardOverlayActionButton(
    @SerializedName("text")
    val text: String?,
    @SerializedName("action")
    val action: CardOverlayButtonActions,
    @SerializedName("target")
    val target: CardOverlayButtonTargets,
    @SerializedName("url")
    val url: String?,
)
