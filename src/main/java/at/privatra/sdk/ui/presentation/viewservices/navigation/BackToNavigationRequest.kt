package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Pops the back stack down to the entry named [name], which stays.
 */
class BackToNavigationRequest(val name: String) : NavigationRequest()
