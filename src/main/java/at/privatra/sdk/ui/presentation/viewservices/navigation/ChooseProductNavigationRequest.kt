package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.bluebuy.VendingMachine

/**
 * Shows the products of [machine] to choose from.
 */
class ChooseProductNavigationRequest(val machine: VendingMachine) : NavigationRequest()
