package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows the PIN screen, to change the PIN when [changePin] is set.
 */
class PinNavigationRequest(val changePin: Boolean, val useBiometrics: Boolean) : NavigationRequest()
