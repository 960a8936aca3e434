package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 */
data class CardOverlaysDto(
    @SerializedName("title")
    val title: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("overlayType")
    val overlayType: CardOverlayTypes,
    @SerializedName("displayStrategy")
    val displayStrategy: CardOverlayDisplayStrategies,
    @SerializedName("displayStrategyAppearanceDelay")
    val displayStrategyAppearanceDelay: Int?,
    @SerializedName("primaryButton")
    val primaryButton: CardOverlayActionButton?,
    @SerializedName("secondaryButton")
    val secondaryButton: CardOverlayActionButton?,
    @SerializedName("workflow")
    val workflow: CardOverlayWorkflowType?,

)
