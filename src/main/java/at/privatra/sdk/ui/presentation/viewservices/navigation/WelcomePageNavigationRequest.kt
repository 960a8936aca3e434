package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows the welcome page, off the back stack.
 */
object WelcomePageNavigationRequest : NavigationRequest()
