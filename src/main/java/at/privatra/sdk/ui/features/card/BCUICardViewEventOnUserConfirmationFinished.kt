package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Posted when user confirmation has finished
 */
internal object BCUICardViewEventOnUserConfirmationFinished : BCUiCardViewEvent(BCUiEventType.INTERNAL)
