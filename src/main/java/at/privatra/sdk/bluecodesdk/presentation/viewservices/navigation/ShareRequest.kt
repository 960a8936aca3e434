/*
 * Carries text that NavigationServiceImpl shares through an ACTION_SEND chooser.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

class ShareRequest(
    val content: String,
): NavigationRequest()
