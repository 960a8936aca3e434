package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows the vending screen for [vendingMachineSsid] in a bottom sheet titled [title].
 */
class BluebuyNavigationRequest(val title: String?, val vendingMachineSsid: String?) : NavigationRequest()
