/*
 * Asks NavigationServiceImpl to dismiss the open bottom sheet, if any.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

object DismissBottomSheet: NavigationRequest()
