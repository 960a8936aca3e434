package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows the card [cardId] on its own.
 */
class CardCellNavigationRequest(val cardId: String) : NavigationRequest()
