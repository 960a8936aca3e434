package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shares [content] as text through the system chooser.
 */
class ShareRequest(val content: String) : NavigationRequest()
