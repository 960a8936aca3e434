package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Opens [url] outside the app.
 */
class ExternalBrowserRequest(val url: String) : NavigationRequest()
