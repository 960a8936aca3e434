package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Dismisses every bottom sheet on screen.
 */
object DismissBottomSheets : NavigationRequest()
