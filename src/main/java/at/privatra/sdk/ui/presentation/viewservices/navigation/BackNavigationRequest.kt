package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * One step back; from the PIN screen only when [allowBackFromPin] is set.
 */
class BackNavigationRequest(val allowBackFromPin: Boolean = false) : NavigationRequest()
