/*
 * Asks NavigationServiceImpl to pop the open bottom sheet's back stack.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

object BackBottomSheetNavigationRequest: NavigationRequest()
