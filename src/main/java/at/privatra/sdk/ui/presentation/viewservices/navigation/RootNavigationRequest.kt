package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Pops the navigation handler's back stack to its first entry; [popInclusive] pops that entry too.
 */
class RootNavigationRequest(val popInclusive: Boolean = false, val newRootKey: Boolean = false) : NavigationRequest()
