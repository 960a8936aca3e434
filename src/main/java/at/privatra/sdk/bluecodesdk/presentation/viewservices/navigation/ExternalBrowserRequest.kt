/*
 * Carries a URL that NavigationServiceImpl opens through an ACTION_VIEW intent.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

class ExternalBrowserRequest(
    val url: String,
): NavigationRequest()
