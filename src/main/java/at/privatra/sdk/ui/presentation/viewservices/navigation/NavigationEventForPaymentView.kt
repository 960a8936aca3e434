package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * A navigation the payment screen carries out.
 */
class NavigationEventForPaymentView(val navigationRequest: NavigationRequest) : NavigationEvent(BCUiEventType.INTERNAL)
