package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows the scan screen.
 */
object ScanNavigationRequest : NavigationRequest()
