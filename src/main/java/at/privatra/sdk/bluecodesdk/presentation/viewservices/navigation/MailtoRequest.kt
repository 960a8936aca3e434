/*
 * Carries a mailto URL that NavigationServiceImpl opens with ACTION_VIEW.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

class MailtoRequest(
    val url: String,
): NavigationRequest()
