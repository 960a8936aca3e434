package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows [url] in a web view screen.
 */
class WebViewNavigationRequest(val url: String) : NavigationRequest()
