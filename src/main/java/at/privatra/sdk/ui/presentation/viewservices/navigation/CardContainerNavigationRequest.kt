package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows the card container.
 */
object CardContainerNavigationRequest : NavigationRequest()
