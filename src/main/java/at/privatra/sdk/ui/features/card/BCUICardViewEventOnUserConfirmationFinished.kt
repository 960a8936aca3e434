package at.privatra.sdk.ui.features.card

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Posted when user confirmation has finished
 */
internal object BCUICardViewEventOnUserConfirmationFinished : BCUiCardViewEvent(BCUiEventType.INTERNAL)
