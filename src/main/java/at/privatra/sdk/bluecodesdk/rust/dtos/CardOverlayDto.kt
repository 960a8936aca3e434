/*
 * Converts an overlay from the token layer into the Gson-annotated DTOs of this package.
 * BCOverlay.toDto is the entry point and delegates to the smaller toDto functions for the type,
 * display strategy, buttons and workflow. Each button in turn maps its own action and target.
 * Every enum mapping is a `when` used as an expression, so adding a constant to a source enum
 * stops compilation until a branch is added. A null type or display strategy becomes the matching
 * UNKNOWN_ fallback, while null buttons and a null workflow stay null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayAction
import at.privatra.sdk.token.BCOverlayButton
import at.privatra.sdk.token.BCOverlayDisplayStrategy
import at.privatra.sdk.token.BCOverlayTarget
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.token.BCOverlayWorkflowType

internal fun BCOverlay.toDto(): CardOverlaysDto {
    val overlayType: CardOverlayTypes = this.type?.toDto() ?: CardOverlayTypes.UNKNOWN_OVERLAY_TYPE
    val displayStrategy: CardOverlayDisplayStrategies =
        this.displayStrategy?.toDto() ?: CardOverlayDisplayStrategies.UNKNOWN_DISPLAY_STRATEGY
    val primaryButton: CardOverlayActionButton? = this.primaryButton?.toDto()
    val secondaryButton: CardOverlayActionButton? = this.secondaryButton?.toDto()
    val workflow: CardOverlayWorkflowType? = this.workflow?.toDto()

    // The source body is carried as message. Title, message and appearance delay pass through
    // unchanged, null included.
    return CardOverlaysDto(
        title = this.title,
        message = this.body,
        overlayType = overlayType,
        displayStrategy = displayStrategy,
        displayStrategyAppearanceDelay = this.displayStrategyAppearanceDelay,
        primaryButton = primaryButton,
        secondaryButton = secondaryButton,
        workflow = workflow,
    )
}

/**
 * No source constant maps to UNKNOWN_DISPLAY_STRATEGY; that value only arises from the null
 * fallback in BCOverlay.toDto.
 */
internal fun BCOverlayDisplayStrategy.toDto(): CardOverlayDisplayStrategies {
    return when (this) {
        BCOverlayDisplayStrategy.ICON -> CardOverlayDisplayStrategies.ICON
        BCOverlayDisplayStrategy.IMMEDIATE -> CardOverlayDisplayStrategies.IMMEDIATE
        BCOverlayDisplayStrategy.PAYMENT_SUCCESS -> CardOverlayDisplayStrategies.PAYMENT_SUCCESS
    }
}

/**
 * UNKNOWN_OVERLAY_TYPE is likewise never produced here, only by the null fallback in
 * BCOverlay.toDto.
 */
internal fun BCOverlayType.toDto(): CardOverlayTypes {
    return when (this) {
        BCOverlayType.WARNING -> CardOverlayTypes.WARNING
        BCOverlayType.BLOCKER -> CardOverlayTypes.BLOCKER
    }
}

internal fun BCOverlayButton.toDto(): CardOverlayActionButton {
    // A missing action or target becomes UNKNOWN_ACTION or UNKNOWN_TARGET rather than null.
    val primaryAction = action?.toDto() ?: CardOverlayButtonActions.UNKNOWN_ACTION
    val targets = target?.toDto() ?: CardOverlayButtonTargets.UNKNOWN_TARGET

    // The label is carried as text. The url passes through as is, even when the target fell back
    // to UNKNOWN_TARGET.
    return CardOverlayActionButton(
        text = this.label,
        action = primaryAction,
        target = targets,
        url = this.url,
    )
}

internal fun BCOverlayAction.toDto(): CardOverlayButtonActions {
    return when (this) {
        BCOverlayAction.HIDE -> CardOverlayButtonActions.HIDE
        BCOverlayAction.ONBOARD -> CardOverlayButtonActions.ONBOARDING
        BCOverlayAction.OPEN_URL -> CardOverlayButtonActions.OPENURL
        // CUSTOM has no counterpart in CardOverlayButtonActions, so it ends up the same as a
        // missing action.
        BCOverlayAction.CUSTOM -> CardOverlayButtonActions.UNKNOWN_ACTION
    }
}

internal fun BCOverlayTarget.toDto(): CardOverlayButtonTargets {
    return when (this) {
        BCOverlayTarget.EXTERNAL_BROWSER -> CardOverlayButtonTargets.EXTERNAL
        BCOverlayTarget.INTERNAL_BROWSER -> CardOverlayButtonTargets.INTERNAL
        BCOverlayTarget.DEEP_LINK -> CardOverlayButtonTargets.DEEPLINK
    }
}

/**
 * UNKNOWN_WORKFLOW maps one to one, but a null workflow is left null by BCOverlay.toDto rather
 * than becoming UNKNOWN_WORKFLOW.
 */
internal fun BCOverlayWorkflowType.toDto(): CardOverlayWorkflowType {
    return when (this) {
        BCOverlayWorkflowType.SDD_MANDATE_MIGRATION -> CardOverlayWorkflowType.SDD_MANDATE_MIGRATION
        BCOverlayWorkflowType.UNKNOWN_WORKFLOW -> CardOverlayWorkflowType.UNKNOWN_WORKFLOW
    }
}
