package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows the payment screen, going back to it when it is already on the back stack.
 */
object PaymentNavigationRequest : NavigationRequest()
