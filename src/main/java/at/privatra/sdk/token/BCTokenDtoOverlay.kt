/*
 * Carries one overlay as Gson reads it from JSON, each field mapped from a snake_case key: texts,
 * display strategy and its delay, type, two buttons and a workflow.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable except displayStrategyAppearanceDelay, whose Kotlin default is 2000.
 */
internal data class BCTokenDtoOverlay(
    @SerializedName("title") val title: String?,
    @SerializedName("body") val body: String?,
    @SerializedName("display_strategy") val displayStrategy: BCTokenDtoOverlayDisplayStrategy?,
    @SerializedName("display_strategy_appearance_delay") val displayStrategyAppearanceDelay: Int = 2000,
    @SerializedName("type") val type: BCTokenDtoOverlayType?,
    @SerializedName("primary_button") val primaryButton: BCTokenDtoOverlayButton?,
    @SerializedName("secondary_button") val secondaryButton: BCTokenDtoOverlayButton?,
    @SerializedName("workflow") val workflow: BCTokenDtoOverlayWorkflowType?,
)
