/*
 * Carries a telephone URL that NavigationServiceImpl opens with ACTION_DIAL.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

class PhoneRequest(
    val url: String,
): NavigationRequest()
