package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Opens a tel: [url] in the dialer.
 */
class PhoneRequest(val url: String) : NavigationRequest()
