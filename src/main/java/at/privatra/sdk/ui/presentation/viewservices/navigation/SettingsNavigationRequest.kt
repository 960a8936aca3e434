package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.token.BCCardMenu

/**
 * Shows the settings screen for [cardMenu].
 */
class SettingsNavigationRequest(val cardMenu: BCCardMenu) : NavigationRequest()
