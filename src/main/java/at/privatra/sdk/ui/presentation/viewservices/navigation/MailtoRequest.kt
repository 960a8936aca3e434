package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Opens a mailto: [url] in the mail app.
 */
class MailtoRequest(val url: String) : NavigationRequest()
