package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.models.BottomSheetModel

/**
 * Shows [model] in a bottom sheet.
 */
class BottomSheetNavigationRequest(val model: BottomSheetModel) : NavigationRequest()
