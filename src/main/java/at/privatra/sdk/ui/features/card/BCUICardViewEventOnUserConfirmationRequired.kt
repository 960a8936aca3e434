package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Posted when user confirmation is required
 */
internal object BCUICardViewEventOnUserConfirmationRequired : BCUiCardViewEvent(BCUiEventType.INTERNAL)
