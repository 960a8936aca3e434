package at.privatra.sdk.ui.features.card

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Posted when user confirmation is required
 */
internal object BCUICardViewEventOnUserConfirmationRequired : BCUiCardViewEvent(BCUiEventType.INTERNAL)
