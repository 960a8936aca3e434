/*
 * Asks for a bottom sheet to be shown, carrying its model.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

import at.privatra.sdk.bluecodesdk.business.models.BottomSheetModel

class BottomSheetNavigationRequest(
    val model: BottomSheetModel,
): NavigationRequest()
