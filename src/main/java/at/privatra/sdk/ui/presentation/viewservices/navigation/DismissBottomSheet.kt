package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Dismisses the nearest bottom sheet.
 */
object DismissBottomSheet : NavigationRequest()
